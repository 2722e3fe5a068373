/*
 * Runs the real Android launcher service under Robolectric and builds its wallpaper headless, with
 * libGDX preferences backed by the service's SharedPreferences. Tests put the wallpaper in
 * preview, tap overlay actors through its stage, and check the stored preferences, the
 * configuration and the activities started. Settings written by put go through SharedPreferences
 * and reach the wallpaper only when the app's queued runnables are executed.
 */
package com.elrolia.wallpaper.space;

import static com.elrolia.wallpaper.space.WallpaperRig.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elrolia.wallpaper.HeadlessGdx;
import com.elrolia.wallpaper.base.BaseAndroidLauncherTest.StartedLauncher;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.BillingHelper.Purchasable;
import com.elrolia.wallpaper.space.activities.PreferencesActivity;
import com.elrolia.wallpaper.space.activities.PreviewPurchaseDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The overlay of the wallpaper the Android service runs, in preview. */
@RunWith(RobolectricTestRunner.class)
public class PreviewUITest {

    private StartedLauncher launcher;
    private SharedPreferences preferences;
    private MainWallpaper wallpaper;
    private PreviewUI previewUI;

    /**
     * Runs before and after every test and sets every purchasable planet back to not purchased, so
     * each test starts with those planets locked.
     */
    @Before @After
    public void lockPlanetsAgain() {
        for (Purchasable planet : AndroidPlanetSettings.getPurchasablePlanets()) planet.isPurchased = false;
    }

    private void start(String... pairs) {
        // The order matters: the service and its application exist first, then the headless
        // backend is started so its preferences read the same named SharedPreferences that put
        // writes. Stored values are therefore in place when the wallpaper is created.
        launcher = Robolectric.setupService(StartedLauncher.class);
        launcher.onCreateApplication();
        preferences = launcher.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        HeadlessGdx.start(ApplicationType.Android, name -> new AndroidPreferences(launcher.getSharedPreferences(name, Context.MODE_PRIVATE)));
        wallpaper = get(launcher, "wallpaper");
        put(pairs);
        HeadlessGdx.create(wallpaper);
        // Assets are finished loading before preview is turned on and two frames are run, so the
        // overlay actors exist when previewUI is read.
        WallpaperRig.<AssetManager>get(wallpaper, "assets").finishLoading();
        wallpaper.previewStateChange(true);
        HeadlessGdx.frames(wallpaper, 2);
        previewUI = get(wallpaper, "previewUI");
    }

    private void put(String... pairs) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < pairs.length; i += 2) {
            // "true" and "false" are stored as booleans, and anything else as a string; pairs must
            // have an even length or pairs[i + 1] goes out of bounds.
            if (pairs[i + 1].matches("true|false")) editor.putBoolean(pairs[i], Boolean.parseBoolean(pairs[i + 1]));
            else editor.putString(pairs[i], pairs[i + 1]);
        }
        editor.commit();
        // What the service posted for each changed key.
        HeadlessGdx.app.executeRunnables();
    }

    private BaseConfiguration configuration() {
        return get(wallpaper, "configuration");
    }

    private Actor actor(String name) {
        return get(previewUI, name);
    }

    /** Touches the middle of the actor on the overlay's stage; the next frame runs what the service handed on. */
    private void tap(String name) {
        Actor actor = actor(name);
        Stage stage = get(previewUI, "stage");
        // The actor's centre is converted from local to stage to screen coordinates, because
        // Stage.touchDown takes screen coordinates.
        Vector2 point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        stage.touchDown((int) point.x, (int) point.y, 0, 0);
        stage.touchUp((int) point.x, (int) point.y, 0, 0);
        HeadlessGdx.frames(wallpaper, 1);
    }

    private Intent nextStarted() {
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void showsThePlanetNameAndItsButtonSwitchesThePlanetOff() {
        start();
        // The start-up planet's button reads EARTH; tapping it turns earth off in both the stored
        // preferences and the configuration.
        assertEquals("EARTH", ((Label) actor("primaryButtonLabel")).getText().toString());
        tap("primaryButton");
        assertFalse(preferences.getBoolean("earth", true));
        assertFalse(configuration().getBool("earth"));
    }

    @Test
    public void theLastPlanetSwitchedOnStaysOn() {
        // With mercury, venus and mars stored off, tapping earth's button must leave earth on and
        // its icon checked.
        start("mercury", "false", "venus", "false", "mars", "false");
        tap("primaryButton");
        assertTrue(configuration().getBool("earth"));
        assertTrue(((Button) actor("primaryButtonIcon")).isChecked());
    }

    @Test
    public void lockedPlanetShowsThePremiumBannerAndItsButtonsOpenThePurchase() {
        // Planet index 4 is jupiter, which is locked because lockPlanetsAgain cleared every
        // purchase. Both buttons must open the purchase dialog with the planet key and with SOURCE
        // set to the tapped actor's name, and jupiter stays off.
        start("last_selected_planet", "4");
        assertEquals("JUPITER", ((Label) actor("primaryButtonLabel")).getText().toString());
        assertTrue(actor("premiumButton").isVisible());
        for (String button : new String[]{"primaryButton", "premiumButton"}) {
            tap(button);
            Intent intent = nextStarted();
            assertEquals(PreviewPurchaseDialogActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("jupiter", intent.getStringExtra("PLANET_KEY"));
            assertEquals(button, intent.getStringExtra("SOURCE"));
        }
        assertFalse(configuration().getBool("jupiter"));

        // Storing the owned flag and resuming the wallpaper must hide the premium banner.
        put("jupiter_sku_owned", "true");
        wallpaper.resume();
        assertFalse(actor("premiumButton").isVisible());
    }

    @Test
    public void lockButtonShowsOnlyForTheLockedCameraAndLocksIt() {
        start();
        assertFalse(actor("lockButtonContainer").isVisible());
        // The lock button shows only once camera_type is locked; tapping it sets both the
        // configuration flag and the orbiter's isLocked field.
        put("camera_type", "locked");
        assertTrue(actor("lockButtonContainer").isVisible());
        tap("lockButton");
        assertTrue(configuration().getBool("locked_camera_is_locked"));
        assertTrue(get(get(wallpaper, "cameraOrbiter"), "isLocked"));
    }

    @Test
    public void longPressOpensTheSettingsOnlyInPreview() {
        start();
        GestureDetector.GestureListener listener = null;
        // Takes the listener of the last GestureDetector found in the multiplexer.
        for (Object processor : wallpaper.inputMultiplexer.getProcessors()) {
            if (processor instanceof GestureDetector) listener = get(processor, "listener");
        }
        listener.longPress(100, 100);
        assertEquals(PreferencesActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Out of preview, the same long press must start no activity at all.
        wallpaper.previewStateChange(false);
        listener.longPress(100, 100);
        assertNull(nextStarted());
    }
}
