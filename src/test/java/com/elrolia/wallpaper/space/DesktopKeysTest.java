/*
 * Starts the wallpaper as a Desktop application and presses development keys by sending key-up
 * events to its input multiplexer. Each test then checks configuration strings, the processors in
 * the multiplexer, or the camera's distance from the origin. Shift is simulated by a MockInput
 * that reports left shift as pressed only while shift[0] is true. The key helper sets that flag
 * just for the duration of one keyUp call.
 */
package com.elrolia.wallpaper.space;

import static com.elrolia.wallpaper.space.WallpaperRig.change;
import static com.elrolia.wallpaper.space.WallpaperRig.get;
import static com.elrolia.wallpaper.space.WallpaperRig.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.elrolia.wallpaper.HeadlessGdx;
import com.elrolia.wallpaper.base.BaseConfiguration;

import org.junit.Test;

/** Development keys of the desktop start; left shift is held while shift[0] is set. */
public class DesktopKeysTest {

    /**
     * Final one-element array the anonymous MockInput reads on every isKeyPressed call.
     */
    private final boolean[] shift = {false};
    private MainWallpaper wallpaper;
    private InputMultiplexer input;

    /**
     * The class's own start hides the statically imported WallpaperRig.start, so that call must be
     * qualified; pairs are setting key/value pairs, as in ("fov", "90").
     */
    private void start(String... pairs) {
        wallpaper = WallpaperRig.start(ApplicationType.Desktop, new DesktopPlanetSettings(), pairs);
        input = wallpaper.inputMultiplexer;
        Gdx.input = new MockInput() {
            @Override public boolean isKeyPressed(int key) {
                return shift[0] && key == Keys.SHIFT_LEFT;
            }
        };
    }

    /**
     * Only keyUp is sent, so the wallpaper is expected to act on key release; shift is cleared
     * afterwards so later calls never see it held.
     */
    private void key(boolean withShift, int keycode) {
        shift[0] = withShift;
        input.keyUp(keycode);
        shift[0] = false;
    }

    private BaseConfiguration configuration() {
        return get(wallpaper, "configuration");
    }

    /**
     * Runs 130 frames before reading the position, so a switch started by a key has time to take
     * effect.
     */
    private int currentPlanet() {
        HeadlessGdx.frames(wallpaper, 130);
        return ((PlanetSwitcher) get(wallpaper, "planetSwitcher")).getCurrentPlanetPos();
    }

    @Test
    public void pTogglesPreviewAndArrowsSwitchThePlanet() {
        start();
        // The overlay's processor must be added to the multiplexer by the first P and removed by
        // the second; right then left moves the current planet to 3 and back to 2.
        InputProcessor overlay = ((PreviewUI) get(wallpaper, "previewUI")).getInputProcessor();
        key(false, Keys.P);
        assertTrue(input.getProcessors().contains(overlay, true));
        key(false, Keys.DPAD_RIGHT);
        assertEquals(3, currentPlanet());
        key(false, Keys.DPAD_LEFT);
        assertEquals(2, currentPlanet());
        key(false, Keys.P);
        assertFalse(input.getProcessors().contains(overlay, true));
    }

    @Test
    public void numberKeysSetCameraTypeOrWithShiftDistanceAndZeroTogglesTheFreeCamera() {
        start();
        // Each row is shift flag, keycode, setting key, expected value; unshifted rows set
        // camera_type and shifted rows set camera_distance, and each expected string is read back
        // right after its key.
        Object[][] keys = {
                {false, Keys.NUM_2, "camera_type", "satellite"}, {false, Keys.NUM_3, "camera_type", "sunset"},
                {false, Keys.NUM_1, "camera_type", "orbiting"}, {false, Keys.AT, "camera_type", "satellite"},
                {true, Keys.NUM_1, "camera_distance", "near"}, {true, Keys.NUM_3, "camera_distance", "far"},
                {true, Keys.NUM_2, "camera_distance", "normal"}, {true, Keys.NUM_4, "camera_distance", "zoom"},
                {false, Keys.NUM_4, "camera_type", "satellite"}};
        for (Object[] row : keys) {
            key((Boolean) row[0], (Integer) row[1]);
            assertEquals(row[3], configuration().getString((String) row[2]));
        }

        // Pressing 0 twice must add the free camera controller to the multiplexer and then remove
        // it.
        key(false, Keys.NUM_0);
        assertTrue(input.getProcessors().contains(wallpaper.camController, true));
        key(false, Keys.NUM_0);
        assertFalse(input.getProcessors().contains(wallpaper.camController, true));
    }

    @Test
    public void bracketsAndWheelZoomOnlyInZoomDistance() {
        start();
        PerspectiveCamera cam = get(wallpaper, "cam");
        float distance = cam.position.len();
        // Outside zoom distance, a right bracket and a wheel step of -1 must leave the camera's
        // distance from the origin unchanged.
        key(false, Keys.RIGHT_BRACKET);
        input.scrolled(0, -1);
        assertEquals(distance, cam.position.len(), 1e-4f);

        // Shift with 4 selects zoom, as the row table above shows; after that, right bracket and
        // scroll -1 move closer, and left bracket moves away.
        key(true, Keys.NUM_4);
        distance = cam.position.len();
        key(false, Keys.RIGHT_BRACKET);
        assertTrue(cam.position.len() < distance);
        distance = cam.position.len();
        input.scrolled(0, -1);
        assertTrue(cam.position.len() < distance);
        distance = cam.position.len();
        key(false, Keys.LEFT_BRACKET);
        assertTrue(cam.position.len() > distance);
    }

    @Test
    public void plusAndMinusScaleTheSpeedAndFovSetsTheFieldOfView() {
        // fov is read from the stored pairs at start, then changed while the wallpaper is running;
        // both values must reach the camera exactly.
        start("fov", "90");
        PerspectiveCamera cam = get(wallpaper, "cam");
        assertEquals(90, cam.fieldOfView, 0);
        change(wallpaper, "fov", "45");
        assertEquals(45, cam.fieldOfView, 0);

        // Expected debugSpeed after each key in turn: plus multiplies by 1.1 (1 → 1.1), shift-plus
        // by 2 (→ 2.2), minus divides by 1.1 (→ 2), and shift-minus divides by 2 (→ 1).
        Object[][] keys = {{false, Keys.PLUS, 1.1f}, {true, Keys.PLUS, 2.2f}, {false, Keys.MINUS, 2f}, {true, Keys.MINUS, 1f}};
        for (Object[] row : keys) {
            key((Boolean) row[0], (Integer) row[1]);
            assertEquals((Float) row[2], Float.parseFloat(configuration().getString("debugSpeed")), 1e-5f);
        }
    }
}
