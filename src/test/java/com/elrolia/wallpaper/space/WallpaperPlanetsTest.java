/*
 * Plain JUnit tests of MainWallpaper on the headless libGDX backend, checking which planets'
 * assets are loaded, what is drawn, when the lens flare shows and which Earth textures are read.
 * start() wraps Gdx.gl and Gdx.files in proxies that count draw calls and additive blends and
 * record internal file paths, then forward to the real objects. Each test stores its settings in
 * libGDX preferences, creates and settles the wallpaper, then drives it by taps, preview arrows,
 * preview changes or setting changes, settling after each so planet loads finish before checking.
 * Planets are read by scene index: Venus 0, Earth 1, Mars 2, Mercury 3, then Jupiter to Pluto 4 to
 * 8.
 */
package com.elrolia.wallpaper.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.HeadlessGdx;
import com.elrolia.wallpaper.base.entities.BaseEntity;
import com.elrolia.wallpaper.space.entities.PlanetEntity;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.TreeSet;

public class WallpaperPlanetsTest {

    /** The real wallpaper; the subclass only reads its scene's planets. */
    static class Wallpaper extends MainWallpaper {
        Wallpaper() {
            super(new DesktopPlanetSettings());
        }

        /**
         * Assumes the scene's first nine renderable entities are the planets; another entity type
         * at that index fails the cast.
         */
        PlanetEntity planet(int index) {
            return (PlanetEntity) scene.getRenderableEntities().get(index);
        }

        /** Keys of the planets whose assets are loaded, in scene order (Venus, Earth, Mars, Mercury, Jupiter...). */
        String loaded() {
            StringBuilder keys = new StringBuilder();
            // With Earth and Mars loaded this yields "earth mars".
            for (int i = 0; i < 9; i++) {
                if (planet(i).isLoaded()) keys.append(planet(i).getKey()).append(' ');
            }
            return keys.toString().trim();
        }

        /**
         * True while any planet is still loading; settle polls it.
         */
        boolean loading() {
            for (int i = 0; i < 9; i++) {
                if (planet(i).isLoading()) return true;
            }
            return false;
        }
    }

    /**
     * Updated by the GL proxy and by tap(); taps alternates the tap position from one series to
     * the next.
     */
    private int draws, flares, taps;
    /**
     * Sorted and unique, so a path read twice counts once and the Earth test sees diffuse before
     * night whatever the read order.
     */
    private final Set<String> read = new TreeSet<>();

    /** Records draws, the lens flare's additive blend and the files read. */
    @Before
    public void start() {
        HeadlessGdx.start(Application.ApplicationType.Android);
        final GL20 gl = Gdx.gl;
        // Keeps the real GL in gl and installs the proxy as both Gdx.gl and Gdx.gl20.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            if (method.getName().startsWith("glDraw")) draws++;
            // Only the lens flare blends additively with source alpha.
            if (method.getName().equals("glBlendFuncSeparate") && (Integer) args[1] == GL20.GL_ONE) flares++;
            // args[1] is glBlendFuncSeparate's destination RGB factor. Calls go on to the saved
            // real GL, since Gdx.gl now is the proxy and calling it would recurse.
            return method.invoke(gl, args);
        });
        final Files files = Gdx.files;
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class}, (proxy, method, args) -> {
            // Only internal file lookups are recorded, by the path given.
            if (method.getName().equals("internal")) read.add((String) args[0]);
            return method.invoke(files, args);
        });
    }

    private static void store(Object... settings) {
        Preferences preferences = Gdx.app.getPreferences("preferences");
        // Pairs alternate key then value; a Boolean is stored as a boolean and anything else is
        // cast to String, so an odd count or another value type throws.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) preferences.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            else preferences.putString((String) settings[i], (String) settings[i + 1]);
        }
        // Flushed before the wallpaper is created, so it reads these values.
        preferences.flush();
    }

    private static Wallpaper wallpaper(Object... settings) {
        store(settings);
        // Each call builds a new wallpaper over whatever preferences earlier ones left behind.
        Wallpaper wallpaper = new Wallpaper();
        HeadlessGdx.create(wallpaper);
        settle(wallpaper);
        return wallpaper;
    }

    /** A setting changed as the settings screens change it. */
    private static void change(Wallpaper wallpaper, String key, Object value) {
        store(key, value);
        wallpaper.onSharedPreferenceChanged(key);
    }

    /** Frames past a switch (at most 4 s), then until no planet's assets are loading. */
    private static void settle(Wallpaper wallpaper) {
        // 250 frames cover a switch; then up to 2000 polls 5 ms apart, about 10 s, after which the
        // method returns even if loading is still on.
        HeadlessGdx.frames(wallpaper, 250);
        for (int i = 0; i < 2000 && wallpaper.loading(); i++) {
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
            HeadlessGdx.frames(wallpaper, 1);
        }
    }

    /** Each series of taps lands away from the last, so the detector counts it afresh. */
    private void tap(Wallpaper wallpaper, int count) {
        // x is 100 for the first series, 400 for the second, then 100 again.
        int x = 100 + 300 * (taps++ % 2);
        for (int i = 0; i < count; i++) {
            // Pointer 0 and button 0; two rounds make a double tap.
            wallpaper.inputMultiplexer.touchDown(x, 100, 0, 0);
            wallpaper.inputMultiplexer.touchUp(x, 100, 0, 0);
        }
        settle(wallpaper);
    }

    /** Taps the preview's left (1) or right (3) arrow. */
    private static void arrow(Wallpaper wallpaper, int index) {
        // The preview stage is the multiplexer's last processor, since peek() gives the last
        // element of a libGDX Array.
        Stage stage = (Stage) wallpaper.inputMultiplexer.getProcessors().peek();
        Actor arrow = ((Group) stage.getActors().first()).getChildren().get(index);
        // The arrow's centre is converted to screen coordinates, the space the multiplexer's touch
        // events use.
        Vector2 at = arrow.localToScreenCoordinates(new Vector2(arrow.getWidth() / 2, arrow.getHeight() / 2));
        wallpaper.inputMultiplexer.touchDown((int) at.x, (int) at.y, 0, 0);
        wallpaper.inputMultiplexer.touchUp((int) at.x, (int) at.y, 0, 0);
        settle(wallpaper);
    }

    private int flareFrames(Wallpaper wallpaper) {
        flares = 0;
        // With one additive blend per flared frame, 60 means the flare showed in every frame.
        HeadlessGdx.frames(wallpaper, 60);
        return flares;
    }

    @Test
    public void rendersEveryPlanetOnceItsAssetsAreLoaded() {
        Wallpaper wallpaper = wallpaper("jupiter", true, "saturn", true, "uranus", true, "neptune", true, "pluto", true);
        // Reads the wallpaper's own ModelBatch queue by reflection, to check it stays empty.
        Array<Renderable> ownQueue = WallpaperRig.get(WallpaperRig.get(wallpaper, "modelBatch"), "renderables");
        final Array<RenderableProvider> passed = new Array<>();
        // Records the providers handed to it instead of drawing.
        ModelBatch passedBatch = new ModelBatch() {
            @Override public void render(RenderableProvider provider) { passed.add(provider); }
            @Override public void render(RenderableProvider provider, Environment environment) { passed.add(provider); }
        };
        // Earth, Mars... Pluto, Mercury, Venus.
        for (int planet : new int[]{1, 2, 4, 5, 6, 7, 8, 3, 0}) {
            // Each planet reached by double taps must be created before its frame is run.
            assertTrue(wallpaper.planet(planet).isCreated());
            draws = 0;
            HeadlessGdx.frames(wallpaper, 1);
            // The skybox and the sun are one draw each.
            assertTrue(draws > 2);
            // A pass through a batch of the caller's own gets the whole planet.
            passed.clear();
            wallpaper.planet(planet).render(passedBatch);
            // Rendering into another batch must leave the wallpaper's queue empty and hand that
            // batch at least one provider.
            assertEquals(wallpaper.planet(planet).getKey(), 0, ownQueue.size);
            assertTrue(passed.size > 0);
            // A double tap moves to the next planet, Jupiter to Pluto being switched on by the
            // stored settings.
            tap(wallpaper, 2);
        }
        // Pluto and Charon both hide the lens flare.
        assertEquals(2, wallpaper.planet(8).getIntersectables().size);
    }

    @Test
    public void lensFlareShowsWhenOnButNeverForSunsetOrSunriseCamera() {
        Wallpaper wallpaper = wallpaper("lens_flare", true, "camera_type", "satellite");
        // This camera brings the sun into view after some seconds and keeps it for about ten.
        int shown = 0;
        // Up to ten batches of 60 frames, stopping at the first batch with a flare.
        for (int i = 0; i < 10 && shown == 0; i++) shown = flareFrames(wallpaper);
        assertTrue(shown > 0);
        change(wallpaper, "lens_flare", false);
        assertEquals(0, flareFrames(wallpaper));
        change(wallpaper, "lens_flare", true);
        // Turned back on while the sun is in view, the flare shows in all 60 frames.
        assertEquals(60, flareFrames(wallpaper));
        // These cameras look straight at the sun.
        change(wallpaper, "camera_type", "sunset");
        assertEquals(0, flareFrames(wallpaper));
        change(wallpaper, "camera_type", "sunrise");
        assertEquals(0, flareFrames(wallpaper));
    }

    @Test
    public void loadsCurrentNextAndInPreviewPreviousPlanetAndUnloadsTheRest() {
        Wallpaper wallpaper = wallpaper();
        // By default Earth is shown and Mars, the next planet, is loaded too.
        assertEquals("earth mars", wallpaper.loaded());
        wallpaper.previewStateChange(true);
        settle(wallpaper);
        // Preview adds the previous planet, Venus, and creates it.
        assertEquals("venus earth mars", wallpaper.loaded());
        assertTrue(wallpaper.planet(0).isCreated());
        wallpaper.previewStateChange(false);
        // Leaving preview drops Venus at once, without settling.
        assertEquals("earth mars", wallpaper.loaded());
    }

    @Test
    public void doubleTapSwitchesToTheNextEnabledPlanetWhereTheNextStartBegins() {
        Wallpaper wallpaper = wallpaper();
        // A single tap does not switch.
        tap(wallpaper, 1);
        assertEquals("earth mars", wallpaper.loaded());
        tap(wallpaper, 2);
        // Mars is shown; the next enabled one is Mercury.
        assertEquals("mars mercury", wallpaper.loaded());
        tap(wallpaper, 2);
        // Mercury is shown, with Venus next.
        assertEquals("venus mercury", wallpaper.loaded());
        wallpaper.dispose();
        // A new wallpaper over the same preferences starts at Mercury, where the last one stopped.
        assertEquals("venus mercury", wallpaper().loaded());
    }

    @Test
    public void previewArrowsWrapWithoutSkippingAndLeavingOnADisabledPlanetGoesBackToAnEnabledOne() {
        // With last_selected_planet 0 Mercury is shown, Venus next and Pluto previous by wrapping,
        // though Pluto is disabled.
        Wallpaper wallpaper = wallpaper("last_selected_planet", "0");
        wallpaper.previewStateChange(true);
        settle(wallpaper);
        assertEquals("venus mercury pluto", wallpaper.loaded());
        arrow(wallpaper, 3);
        // Right moves to Venus: Earth next, Mercury previous.
        assertEquals("venus earth mercury", wallpaper.loaded());
        arrow(wallpaper, 1);
        arrow(wallpaper, 1);
        // Two lefts pass Mercury to Pluto, a disabled planet, with Neptune before it and Mercury
        // after.
        assertEquals("mercury neptune pluto", wallpaper.loaded());
        wallpaper.previewStateChange(false);
        settle(wallpaper);
        // Leaving preview on Pluto shows Mars with Mercury next, as in the double-tap order.
        assertEquals("mars mercury", wallpaper.loaded());
    }

    @Test
    public void earthLoads4kOr2kTexturesByMaxTextureSize() {
        for (String size : new String[]{"4096", "2048"}) {
            // Restarts the backend and proxies for each size; the stored MAX_TEXTURE_SIZE decides
            // the texture set.
            start();
            wallpaper("MAX_TEXTURE_SIZE", size);
            String k = size.equals("4096") ? "4k" : "2k";
            // Keeps only Earth's diffuse and night paths; other reads are dropped.
            read.removeIf(path -> !path.matches("data/earth/(diffuse|night).*"));
            assertEquals("[data/earth/diffuse-" + k + ".zktx, data/earth/night-" + k + ".zktx]", read.toString());
            read.clear();
        }
    }
}
