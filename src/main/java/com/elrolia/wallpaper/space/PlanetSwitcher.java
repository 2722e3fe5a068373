/*
 * Moves the wallpaper between planets with a timed transition and keeps the UI, sky, sun and
 * camera in step with it. A switch request picks a target, skipping planets whose configuration
 * flag is off unless in preview, and wraps around at either end. Each animate call then advances a
 * 0..1 progress that setPlanetPos turns into sky motion and visibility changes. The visible planet
 * flips at the halfway point, and the committed position updates only when progress reaches 1.
 * Listeners hear of the start, each progress step, the halfway flip and the end.
 */
package com.elrolia.wallpaper.space;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.space.cameras.CameraOrbiter;
import com.elrolia.wallpaper.space.cameras.SatelliteCameraOrbiter;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

public class PlanetSwitcher implements Animatable, BaseConfiguration.ConfigurationChangeListener {
    private final PlanetEntity[] planets;
    private final SkyboxEntity sky;
    private final SunEntity sun;
    private CameraOrbiter cameraOrbiter;
    private final BaseConfiguration configuration;

    /**
     * True from a successful switchToPlanet until animate clamps progress at 1; while set, new
     * switch requests are ignored.
     */
    private boolean animatingPlanets = false;
    /**
     * Committed planet index; it changes only when a transition completes.
     */
    private int currentPlanetPos = 0;
    private int targetPlanetPos = 0;
    /**
     * Index of the planet being drawn, which switches to the target once progress passes 0.5;
     * getters report this rather than currentPlanetPos.
     */
    private int currentVisiblePlanet = 0;
    /** Animation progress. */
    private float animationDelta = 0;
    /**
     * +1 when zooming out and -1 otherwise, handed to the camera orbiter on every step.
     */
    private float animatingPlanetsDirection;
    /** Portion of animation in which camera is still being reset. */
    private float cameraResetDuration = 1f;
    private float speed = 0.5f;
    /**
     * Rate used by the running transition: speed normally, half of it after a wrap-around.
     */
    private float currentSpeed = speed;
    private Array<PlanetSwitchListener> listeners = new Array<>();
    private boolean isPreview = false;

    /**
     * The target set here is only a placeholder until the first switchToPlanet overwrites it.
     */
    public PlanetSwitcher(SkyboxEntity skybox, SunEntity sun, CameraOrbiter cameraOrbiter, PlanetEntity[] planets, int initialPlanetPos, BaseConfiguration configuration) {
        this.planets = planets;
        this.sky = skybox;
        this.sun = sun;
        this.cameraOrbiter = cameraOrbiter;
        this.currentPlanetPos = initialPlanetPos;
        this.targetPlanetPos = initialPlanetPos + 1;
        this.currentVisiblePlanet = initialPlanetPos;
        this.configuration = configuration;
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;

        // Finishes any running transition at once: 5 times the slowest rate (0.25) is 1.25, which
        // animate clamps to 1.
        if (animatingPlanets) {
            animate(5f);
        }

        // Leaving preview while showing a disabled planet moves to an enabled one; the transition
        // is started halfway (0.5), where the sky offset peaks, so only the return half plays.
        if (!this.isPreview && !configuration.getBool(planets[currentVisiblePlanet].getKey())) {
            animatingPlanets = false;
            switchToPrevious();
            animationDelta = 0.5f;
            animate(0);
        }
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void addPlanetSwitchListener(PlanetSwitchListener listener) {
        // Identity comparison, so the same listener object is never registered twice.
        if (!listeners.contains(listener, true)) {
            listeners.add(listener);
        }
    }

    public void removePlanetSwitchListener(PlanetSwitchListener listener) {
        if (listeners.contains(listener, true)) {
            listeners.removeValue(listener, true);
        }
    }

    private void callPlanetSwitchListeners(PlanetEntity newPlanet) {
        for (PlanetSwitchListener listener : listeners) {
            listener.onPlanetSwitch(newPlanet);
        }
    }

    private void callPlanetSwitchStartedListeners(PlanetEntity newPlanet) {
        for (PlanetSwitchListener listener : listeners) {
            listener.onPlanetSwitchStarted(newPlanet);
        }
    }

    private void callPlanetSwitchEndedListeners(PlanetEntity oldPlanet) {
        for (PlanetSwitchListener listener : listeners) {
            listener.onPlanetSwitchEnded(oldPlanet);
        }
    }

    private void callPlanetSwitchProgressListeners(float progress) {
        for (PlanetSwitchListener listener : listeners) {
            listener.onPlanetSwitchProgress(progress);
        }
    }

    public void setCameraOrbiter(CameraOrbiter cameraOrbiter) {
        this.cameraOrbiter = cameraOrbiter;
    }

    public PlanetEntity getPlanetAtPos(int index) {
        return planets[index];
    }

    /**
     * Must run before any switch: it hides every planet but the current one by calling
     * setPlanetPos with progress 0, which also reports progress 0 once per other planet.
     */
    public void create()
    {
        // Initialize planet state.
        for (int i = 0; i < planets.length; i++) {
            if (i != currentPlanetPos) {
                setPlanetPos(currentPlanetPos, i, 0);
            }
        }

        for (PlanetSwitchListener listener : listeners) {
            listener.onPlanetSwitcherCreated();
        }
    }

    public void onCurrentPlanetCreated()
    {
        // Only a satellite-style orbiter needs to know which planet it circles.
        if (cameraOrbiter instanceof SatelliteCameraOrbiter) {
            ((SatelliteCameraOrbiter)cameraOrbiter).onPlanetSwitch(getCurrentPlanet());
        }
    }

    public void switchToPrevious()
    {
        // With at most one planet available and the current one enabled, the target is the current
        // planet, so the sky still animates but the planet stays visible.
        if (!(getNumAvailablePlanets() > 1) && configuration.getBool(planets[currentPlanetPos].getKey())) {
            switchToPlanet(currentPlanetPos, false);
        } else {
            switchToPlanet(currentPlanetPos-1, false);
        }
    }

    public void switchToNext() {
        if (!(getNumAvailablePlanets() > 1) && configuration.getBool(planets[currentPlanetPos].getKey())) {
            switchToPlanet(currentPlanetPos, true);
        } else {
            switchToPlanet(currentPlanetPos+1, true);
        }
    }

    public void switchToPlanet(int pos, boolean forward) {
        switchToPlanet(pos, forward, forward);
    }

    /**
     * The wrap-around checks run before the enabled check, so a skip that wraps again is handled
     * by the recursive call. Example with 5 planets: from 4 going forward, 5 becomes 0, speed
     * drops to 0.25 and zoomOut flips, giving direction -1.
     */
    public void switchToPlanet(int pos, boolean forward, boolean zoomOut) {
        if (animatingPlanets) return;

        targetPlanetPos = pos;
        currentSpeed = speed;
        animationDelta = 0;
        if (targetPlanetPos > planets.length-1) {
            // Loop around
            targetPlanetPos = 0;
            currentSpeed = speed/2f;
            zoomOut = !zoomOut;
        }
        if (targetPlanetPos < 0) {
            // Loop around
            targetPlanetPos = planets.length-1;
            currentSpeed = speed/2f;
            zoomOut = !zoomOut;
        }

        // Disabled planets are skipped by recursing one further in the same direction, keeping the
        // current zoom direction.
        if (!isPreview && !configuration.getBool(planets[targetPlanetPos].getKey())) {
            if (forward) {
                switchToPlanet(targetPlanetPos+1, forward, zoomOut);
            } else {
                switchToPlanet(targetPlanetPos-1, forward, zoomOut);
            }
            return;
        }

        animatingPlanets = true;
        animatingPlanetsDirection = zoomOut ? 1f : -1;

        callPlanetSwitchStartedListeners(planets[targetPlanetPos]);

        ((Configuration)configuration).putString("last_selected_planet", "" + targetPlanetPos);
    }

    @Override
    public void animate(float delta) {
        if (animatingPlanets) {
            // At speed 0.5 the deltas must add up to 2 to finish; a wrap-around at 0.25 needs 4.
            animationDelta += delta * currentSpeed;

            if (animationDelta > 1.0f) {
                animationDelta = 1f;
                // The final step runs before currentPlanetPos is updated, so the ended listeners
                // receive the old planet.
                setPlanetPos(currentPlanetPos, targetPlanetPos, animationDelta);
                currentPlanetPos = targetPlanetPos;
                animatingPlanets = false;
            } else {
                setPlanetPos(currentPlanetPos, targetPlanetPos, animationDelta);
            }

            // With cameraResetDuration at 1 this branch covers every step but the last, where
            // progress is clamped to exactly 1.
            if (animationDelta < cameraResetDuration) {    // Camera reset still in progress, animate camera back
                cameraOrbiter.animateAway(animationDelta, animatingPlanetsDirection);
            } else {
                cameraOrbiter.animateAway(1, animatingPlanetsDirection);
            }
        }
    }

    /**
     * Wraps past the last index to 0 and, outside preview, keeps advancing past disabled planets.
     */
    public int getNextPlanet(int current)
    {
        int next = current+1;
        if (next >= planets.length) next = 0;

        if (!isPreview && !configuration.getBool(planets[next].getKey())) {
            return getNextPlanet(next);
        } else {
            return next;
        }
    }

    /**
     * Mirror of getNextPlanet: wraps below 0 to the last index and skips disabled planets outside
     * preview.
     */
    public int getPreviousPlanet(int current)
    {
        int previous = current-1;
        if (previous < 0) previous = planets.length-1;

        if (!isPreview && !configuration.getBool(planets[previous].getKey())) {
            return getPreviousPlanet(previous);
        } else {
            return previous;
        }
    }

    /**
     * In preview every planet counts; otherwise only those whose configuration flag is set.
     */
    private int getNumAvailablePlanets()
    {
        int result = 0;
        for (PlanetEntity planetEntity : planets) {
            if (isPreview || configuration.getBool(planetEntity.getKey())) {
                ++result;
            }
        }
        return result;
    }

    private void setPlanetPos(int from, int to, float delta)
    {
        float diff = from - to;
        // A switch to the same planet gives a difference of 0, which is forced to -1 so the sky
        // still moves in the positive direction.
        if (diff == 0) diff = -1;

        // The guard makes the halfway notification fire once per transition, on the first step
        // past 0.5.
        if (delta > 0.5f && currentVisiblePlanet != to) {
            currentVisiblePlanet = to;
            callPlanetSwitchListeners(planets[currentVisiblePlanet]);
        }

        if (delta >= 1) {
            callPlanetSwitchEndedListeners(planets[currentPlanetPos]);
        }
        callPlanetSwitchProgressListeners(delta);

        // Rises from 0 to 1 at progress 0.5 and falls back to 0 at 1; for example progress 0.25
        // gives about 0.71.
        float angle = MathUtils.sin(delta * MathUtils.PI);
        if (diff > 0) {
            sky.animateAway(angle, -angle);
        } else {
            sky.animateAway(angle, angle);
        }

        // Before the halfway flip the source planet is shown and lit; after it the target takes
        // its place.
        if (currentVisiblePlanet == from) {
            planets[to].setVisible(false);
            planets[from].setVisible(true);
            planets[from].initializeSunAndStars(sun, sky);
        } else {
            planets[from].setVisible(false);
            planets[to].setVisible(true);
            planets[to].initializeSunAndStars(sun, sky);
        }
    }

    public int getCurrentPlanetPos()
    {
        return currentVisiblePlanet;
    }

    public int getPlanetsCount()
    {
        return planets.length;
    }

    public PlanetEntity getCurrentPlanet()
    {
        return planets[currentVisiblePlanet];
    }

    @Override
    public void onConfigurationChange(String key, Boolean value) {
        Array<String> planetKeys = new Array<>(new String[] {
                "mars_phobos",
                "mars_deimos",
                "jupiter_io",
                "jupiter_europa",
                "jupiter_ganymede",
                "jupiter_callisto",
        });
        // Toggling one of these keys re-sends onPlanetSwitch for the current planet so listeners
        // can refresh.
        if (planetKeys.contains(key, false)) {
            callPlanetSwitchListeners(getCurrentPlanet());
        }
    }

    @Override
    public void onConfigurationChange(String key, String value) {

    }
    @Override
    public void onListenerAdded(BaseConfiguration configuration) {

    }

    /**
     * onPlanetSwitchStarted gets the target, onPlanetSwitch fires at the halfway flip, progress
     * carries 0..1, ended gets the planet left, and created follows create().
     */
    public interface PlanetSwitchListener {
        void onPlanetSwitch(PlanetEntity newPlanet);
        void onPlanetSwitchStarted(PlanetEntity newPlanet);
        void onPlanetSwitchProgress(float delta);
        void onPlanetSwitchEnded(PlanetEntity oldPlanet);
        void onPlanetSwitcherCreated();
    }
}
