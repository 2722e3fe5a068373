/*
 * Drives a wallpaper started headless as an Android app through WallpaperRig, then checks the
 * camera, its orbiter and the parallax controller, all read by field name through get. Tests feed
 * touches straight into the wallpaper's input multiplexer, change settings with change, and
 * advance time with HeadlessGdx.frames. The @Before method replaces Gdx.input with a MockInput
 * whose gyroscope X is the gyroX field. Tests therefore set gyroX before running frames to
 * simulate turning the device.
 */
package com.elrolia.wallpaper.space;

import static com.elrolia.wallpaper.space.WallpaperRig.change;
import static com.elrolia.wallpaper.space.WallpaperRig.get;
import static com.elrolia.wallpaper.space.WallpaperRig.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.HeadlessGdx;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.space.cameras.CameraOrbiter;
import com.elrolia.wallpaper.space.cameras.LockedCameraOrbiter;
import com.elrolia.wallpaper.space.cameras.SatelliteCameraOrbiter;
import com.elrolia.wallpaper.space.cameras.SunriseCameraOrbiter;
import com.elrolia.wallpaper.space.cameras.SunsetCameraOrbiter;

import org.junit.Before;
import org.junit.Test;

public class CameraAndGyroTest {

    private MainWallpaper wallpaper;
    private PerspectiveCamera cam;
    /**
     * Read by the mock input each time the wallpaper asks for gyroscope X, so a change takes
     * effect on the next frame; it stays 0 until a test sets it.
     */
    private float gyroX;

    @Before
    public void startWallpaper() {
        wallpaper = start(ApplicationType.Android, new DesktopPlanetSettings());
        cam = get(wallpaper, "cam");
        // Assigned after start returns, so frames run by the tests see this input; the anonymous
        // subclass reads gyroX at call time, not when it is created.
        Gdx.input = new MockInput() {
            @Override public float getGyroscopeX() {
                return gyroX;
            }
        };
    }

    /**
     * Pointer 0 touches at (100, 500), drags 200 px to the right and lifts, so every processor in
     * the multiplexer sees down, drag and up in that order.
     */
    private void drag() {
        InputMultiplexer input = wallpaper.inputMultiplexer;
        input.touchDown(100, 500, 0, 0);
        input.touchDragged(300, 500, 0);
        input.touchUp(300, 500, 0, 0);
    }

    /** Two fingers 100 px apart; the second moves to toX. */
    private void pinch(int toX) {
        InputMultiplexer input = wallpaper.inputMultiplexer;
        input.touchDown(200, 500, 0, 0);
        input.touchDown(300, 500, 1, 0);
        // Only pointer 1 moves, so the gap changes from 100 px to toX minus 200: pinch(400)
        // spreads it to 200 px and pinch(250) narrows it to 50 px.
        input.touchDragged(toX, 500, 1);
        input.touchUp(toX, 500, 1, 0);
        input.touchUp(200, 500, 0, 0);
    }

    @Test
    public void cameraTypeBuildsItsOrbiterInPlaceOfTheOldOneAndDistanceSetsHowFar() {
        // Parallel arrays: index i pairs a camera_type value with the orbiter class it must build;
        // "orbiting" and "unknown" both expect plain CameraOrbiter, so an unrecognised value gets
        // the base orbiter.
        String[] types = {"satellite", "sunset", "sunrise", "locked", "orbiting", "unknown"};
        Class<?>[] orbiters = {SatelliteCameraOrbiter.class, SunsetCameraOrbiter.class, SunriseCameraOrbiter.class,
                LockedCameraOrbiter.class, CameraOrbiter.class, CameraOrbiter.class};
        PlanetSwitcher switcher = get(wallpaper, "planetSwitcher");
        Array<Object> switchListeners = get(switcher, "listeners");
        for (int i = 0; i < types.length; i++) {
            // Taken before each change so the loop can check, by identity, that the orbiter it
            // replaces is no longer among the switcher's listeners.
            Object old = get(wallpaper, "cameraOrbiter");
            change(wallpaper, "camera_type", types[i]);
            CameraOrbiter orbiter = get(wallpaper, "cameraOrbiter");
            assertEquals(orbiters[i], orbiter.getClass());
            assertSame(orbiter, get(switcher, "cameraOrbiter"));
            assertFalse(switchListeners.contains(old, true));
        }
        // Checked once after every type has been applied, with an exact delta of 0.
        assertEquals(67, cam.fieldOfView, 0);

        change(wallpaper, "camera_distance", "near");
        // The distance presets are read as the z of the camera position: 8.7 for near and 20 for
        // far, within 1e-4.
        assertEquals(8.7f, cam.position.z, 1e-4f);
        change(wallpaper, "camera_distance", "far");
        assertEquals(20f, cam.position.z, 1e-4f);
    }

    @Test
    public void panTurnsTheCameraAndPinchZoomsOnlyInZoomDistance() {
        Vector3 before = cam.position.cpy();
        drag();
        // One frame is run before the drag is expected to show in the position, which must then
        // have moved more than one unit.
        HeadlessGdx.frames(wallpaper, 1);
        assertTrue(before.dst(cam.position) > 1);

        float distance = cam.position.len();
        pinch(400);
        // The start-up distance is not zoom, so a spreading pinch must leave the camera's distance
        // from the origin unchanged.
        assertEquals(distance, cam.position.len(), 1e-4f);
        change(wallpaper, "camera_distance", "zoom");
        distance = cam.position.len();
        pinch(400);
        // Spreading the fingers from 100 to 200 px must bring the camera more than one unit closer
        // to the origin.
        assertTrue(cam.position.len() < distance - 1);
    }

    @Test
    public void presetDistancesIgnoreTheZoomThatZoomDistanceKeeps() {
        // For each type, the near position is recorded, two pinches are applied in zoom, and then
        // the distance is switched back to near. Near must ignore the zoom, and returning to zoom
        // must restore the zoomed position exactly.
        for (String type : new String[]{"orbiting", "sunset"}) {
            change(wallpaper, "camera_type", type);
            change(wallpaper, "camera_distance", "near");
            Vector3 near = cam.position.cpy();
            change(wallpaper, "camera_distance", "zoom");
            pinch(250);
            pinch(250);
            Vector3 zoomed = cam.position.cpy();
            change(wallpaper, "camera_distance", "near");
            // Turning the gyro on between the two switches, with gyroX at 0 and no frame run, must
            // not disturb either stored position.
            change(wallpaper, "gyro", "true");
            assertTrue(type, near.epsilonEquals(cam.position, 1e-3f));
            change(wallpaper, "camera_distance", "zoom");
            assertTrue(type, zoomed.epsilonEquals(cam.position, 1e-3f));
        }
    }

    @Test
    public void gyroscopeTurnsTheCameraByItsStrengthWhileGyroIsOn() {
        gyroX = 1;
        ParallaxCameraController parallax = get(wallpaper, "camParallaxController");
        String[] strengths = {"low", "normal", "high"};
        // Expected totalXMovement after one frame with gyroX at 1: each strength doubles the step
        // of the one before it.
        float[] steps = {.3f, .6f, 1.2f};
        for (int i = 0; i < 3; i++) {
            change(wallpaper, "gyro_strength", strengths[i]);
            change(wallpaper, "gyro", "true");
            Vector3 direction = cam.direction.cpy();
            HeadlessGdx.frames(wallpaper, 1);
            // Measured after a single frame, so the total is the step from one gyro reading of 1
            // at that strength; the camera direction must also have changed.
            assertEquals(steps[i], parallax.totalXMovement, 1e-5f);
            assertFalse(direction.epsilonEquals(cam.direction, 1e-3f));
        }
        change(wallpaper, "gyro", "false");
        HeadlessGdx.frames(wallpaper, 1);
        // With the gyro off, one frame must bring the total back to exactly 0.
        assertEquals(0, parallax.totalXMovement, 0);
    }

    @Test
    public void recenterSpeedSetsHowFastTheParallaxReturnsToTheMiddle() {
        ParallaxCameraController parallax = get(wallpaper, "camParallaxController");
        String[] speeds = {"off", "slow", "normal", "fast"};
        // Parallel to speeds: the fraction of the recentring step applied per frame, where off is
        // 0 and fast is 1.
        float[] factors = {0, .4f, .9f, 1};
        for (int i = 0; i < 4; i++) {
            change(wallpaper, "gyro_recenter_speed", speeds[i]);
            change(wallpaper, "gyro", "true");
            gyroX = 1;
            // Eight frames with gyroX at 1 build up a total before the gyro goes quiet for the one
            // frame that is measured.
            HeadlessGdx.frames(wallpaper, 8);
            float total = parallax.totalXMovement;
            gyroX = 0;
            HeadlessGdx.frames(wallpaper, 1);
            // Expected drop in one frame is factor × 0.6 × (1 + total) / 60. For example, normal
            // (0.9) with a total of 2 gives 0.9 × 0.6 × 3 / 60 = 0.027, while off (0) must leave
            // the total unchanged.
            assertEquals(speeds[i], factors[i] * .6f * (1 + total) / 60, total - parallax.totalXMovement, 1e-5f);
        }
    }

    @Test
    public void lockedCameraMovesOnlyInUnlockedPreviewAndComesBackWhereItWasLeft() {
        change(wallpaper, "camera_type", "locked");
        // In preview with the lock off, a drag followed by 60 frames must move the camera more
        // than one unit from (0, 1, 10).
        wallpaper.previewStateChange(true);
        drag();
        HeadlessGdx.frames(wallpaper, 60);
        Vector3 moved = cam.position.cpy();
        assertTrue(moved.dst(0, 1, 10) > 1);

        // A drag while locked, and then another drag while unlocked but out of preview, must both
        // leave the camera where the first drag put it.
        change(wallpaper, "locked_camera_is_locked", "true");
        drag();
        HeadlessGdx.frames(wallpaper, 60);
        change(wallpaper, "locked_camera_is_locked", "false");
        wallpaper.previewStateChange(false);
        drag();
        HeadlessGdx.frames(wallpaper, 60);
        assertTrue(moved.epsilonEquals(cam.position, 1e-4f));

        // Switching to another type and back builds a new orbiter, as the first test shows, yet
        // the locked camera must return to the position it was left at.
        change(wallpaper, "camera_type", "orbiting");
        change(wallpaper, "camera_type", "locked");
        assertTrue(moved.epsilonEquals(cam.position, 1e-4f));
    }
}
