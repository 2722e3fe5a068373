/*
 * Starts the wallpaper on a chosen planet in preview and loads its planets. Tests then change
 * settings through WallpaperRig.change and inspect entity internals read by field name: material
 * attributes, model transforms, and satellite distance, speed and enabled state. Planet positions
 * follow the casts and keys used: 2 earth, 3 mars, 4 jupiter, 6 uranus, 8 pluto. The last test
 * stores settings before start to check that they are applied when each planet is created, not
 * only when a setting changes.
 */
package com.elrolia.wallpaper.space;

import static com.elrolia.wallpaper.space.WallpaperRig.change;
import static com.elrolia.wallpaper.space.WallpaperRig.get;
import static com.elrolia.wallpaper.space.WallpaperRig.loadPlanets;
import static com.elrolia.wallpaper.space.WallpaperRig.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.elrolia.wallpaper.base.shaders.FlowMapAttribute;
import com.elrolia.wallpaper.space.entities.HasSatellitesInterface;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.PlanetWithMoonsEntity;
import com.elrolia.wallpaper.space.entities.SatelliteEntity;
import com.elrolia.wallpaper.space.entities.planets.JupiterEntity;
import com.elrolia.wallpaper.space.entities.satellites.DeimosEntity;
import com.elrolia.wallpaper.space.entities.satellites.PhobosEntity;

import org.junit.Test;

public class SettingsChangeTest {

    private MainWallpaper wallpaper;

    /** Starts on the planet at index, in preview so its neighbours on both sides are created too. */
    private void startAt(int index, String... stored) {
        // The index is stored as a string under last_selected_planet ahead of the given pairs,
        // which must themselves come as key/value pairs.
        String[] pairs = new String[stored.length + 2];
        pairs[0] = "last_selected_planet";
        pairs[1] = "" + index;
        System.arraycopy(stored, 0, pairs, 2, stored.length);
        wallpaper = start(ApplicationType.Android, new DesktopPlanetSettings(), pairs);
        // Preview is set before loadPlanets, so planets on both sides of the index are loaded as
        // well.
        wallpaper.previewStateChange(true);
        loadPlanets(wallpaper);
    }

    private PlanetEntity planet(int index) {
        return ((PlanetSwitcher) get(wallpaper, "planetSwitcher")).getPlanetAtPos(index);
    }

    private static ModelInstance model(Object entity) {
        return get(entity, "modelInstance");
    }

    private static Material material(Object entity) {
        return model(entity).materials.get(0);
    }

    /**
     * Current distance divided by orbitDistance gives the multiplier the distance setting applied:
     * 2.75 for far on the moon and Charon, and 0.8 for near on Jupiter's default moon.
     */
    private static float distanceFactor(SatelliteEntity satellite) {
        return satellite.getDistance() / satellite.orbitDistance;
    }

    @Test
    public void changedSettingReachesTheRunningWallpaper() {
        wallpaper = start(ApplicationType.Android, new DesktopPlanetSettings());
        // Earth starts with two intersectables; turning its moon off leaves one.
        assertEquals(2, planet(2).getIntersectables().size);
        change(wallpaper, "earth_moon", "false");
        assertEquals(1, planet(2).getIntersectables().size);
    }

    @Test
    public void earthMarsAndJupiterFollowTheirSettings() {
        // Starting at mars, in preview, also loads earth at 2 and jupiter at 4.
        startAt(3);
        PlanetWithMoonsEntity mars = (PlanetWithMoonsEntity) planet(3);
        JupiterEntity jupiter = (JupiterEntity) planet(4);
        SatelliteEntity moon = ((HasSatellitesInterface) planet(2)).getDefaultSatellite();

        change(wallpaper, "earth_night_lights", "false");
        // Night lights add and remove the Ambient texture attribute on Earth's first material.
        assertNull(material(planet(2)).get(TextureAttribute.Ambient));
        change(wallpaper, "earth_night_lights", "true");
        assertTrue(material(planet(2)).has(TextureAttribute.Ambient));
        change(wallpaper, "earth_moon_distance", "far");
        assertEquals(2.75f, distanceFactor(moon), 1e-5f);

        change(wallpaper, "mars_normal", "true");
        assertTrue(material(mars).has(TextureAttribute.Normal));
        change(wallpaper, "mars_phobos", "false");
        // Disabling Phobos clears its enabled flag and makes Deimos the default satellite.
        assertFalse(mars.getSatelliteByClass(PhobosEntity.class).enabled);
        assertSame(mars.getSatelliteByClass(DeimosEntity.class), ((HasSatellitesInterface) mars).getDefaultSatellite());
        SatelliteEntity deimos = mars.getSatelliteByClass(DeimosEntity.class);
        float orbitSpeed = deimos.getOrbitSpeed();
        change(wallpaper, "mars_moons_speed", "fast");
        // Fast must multiply the orbit speed read before the change by 2.5.
        assertEquals(2.5f * orbitSpeed, deimos.getOrbitSpeed(), 1e-5f);

        change(wallpaper, "jupiter_dynamic_clouds", "false");
        // Turning dynamic clouds off removes the flow-map attribute from Jupiter's material.
        assertNull(material(jupiter).get(FlowMapAttribute.Type));
        change(wallpaper, "jupiter_io", "false");
        assertFalse(jupiter.getSatelliteByClass(JupiterEntity.IoEntity.class).enabled);
        change(wallpaper, "jupiter_moons_distance", "near");
        assertEquals(.8f, distanceFactor(jupiter.getDefaultSatellite()), 1e-5f);
    }

    @Test
    public void uranusAndPlutoFollowTheirSettings() {
        startAt(7);
        change(wallpaper, "uranus_axis", "upright");
        // Upright must make the M11 element of Uranus's transform 1, and slow clouds set the flow
        // parameters' x to 0.2.
        assertEquals(1, model(planet(6)).transform.val[Matrix4.M11], 1e-5f);
        change(wallpaper, "uranus_clouds_speed", "slow");
        assertEquals(.2f, ((FlowMapAttribute) material(planet(6)).get(FlowMapAttribute.Type)).flowParameters.x, 1e-5f);

        PlanetEntity pluto = planet(8);
        SatelliteEntity charon = ((HasSatellitesInterface) pluto).getDefaultSatellite();
        change(wallpaper, "pluto_charon", "false");
        // Turning Charon off removes its intersectable from Pluto's list; at_center puts the
        // plutoInnerEntity at distance 0.
        assertFalse(pluto.getIntersectables().contains(charon.getIntersectable(), true));
        change(wallpaper, "pluto_charon_distance", "far");
        assertEquals(2.75f, distanceFactor(charon), 1e-5f);
        change(wallpaper, "pluto_rotation_center", "at_center");
        assertEquals(0, ((SatelliteEntity) get(pluto, "plutoInnerEntity")).getDistance(), 0);
    }

    @Test
    public void settingsStoredBeforeAPlanetIsCreatedApplyWhenItIs() {
        String[] stored = {"jupiter_dynamic_clouds", "false", "uranus_clouds_speed", "slow", "uranus_axis", "upright",
                "pluto_rotation_center", "at_center"};
        // Each startAt starts a new wallpaper with the same stored pairs, so each check shows a
        // stored value applied when that planet is created.
        startAt(4, stored);
        assertNull(material(planet(4)).get(FlowMapAttribute.Type));
        startAt(6, stored);
        assertEquals(1, model(planet(6)).transform.val[Matrix4.M11], 1e-5f);
        assertEquals(.2f, ((FlowMapAttribute) material(planet(6)).get(FlowMapAttribute.Type)).flowParameters.x, 1e-5f);
        startAt(8, stored);
        assertEquals(0, ((SatelliteEntity) get(planet(8), "plutoInnerEntity")).getDistance(), 0);
    }
}
