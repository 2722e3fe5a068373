/*
 * Checks that the Android launcher builds a BaseWallpaper and that, once it runs on the headless
 * backend, the GL maximum texture size is stored both in the launcher's shared preferences and in
 * the wallpaper's configuration. It also checks that a later edit to those preferences reaches the
 * configuration after one frame. Every named store is routed to the service's own
 * SharedPreferences, so the wallpaper and the test read the same data.
 */
package com.elrolia.wallpaper.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.elrolia.wallpaper.HeadlessGdx;
import com.elrolia.wallpaper.space.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseAndroidLauncherTest {

    /** The wallpaper service; libGDX's Android graphics need EGL, so the headless backend runs it. */
    public static class StartedLauncher extends AndroidLauncher {
        /**
         * Filled by initialize. Here initialize only captures the listener and does not start
         * libGDX's Android graphics.
         */
        BaseWallpaper wallpaper;

        @Override public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
            wallpaper = (BaseWallpaper) listener;
        }
    }

    @Test
    public void runsTheWallpaperItBuildsStoresMaxTextureSizeAndPassesOnChangedSettings() {
        final StartedLauncher launcher = Robolectric.setupService(StartedLauncher.class);
        // What the first wallpaper engine does once its surface is there.
        launcher.onCreateApplication();
        BaseWallpaper wallpaper = launcher.wallpaper;
        SharedPreferences preferences = launcher.sharedPreferences;

        // Set before start so that GL_MAX_TEXTURE_SIZE answers 2048 instead of the default 4096,
        // which makes the stored value traceable to this query.
        HeadlessGdx.maxTextureSize = 2048;
        HeadlessGdx.start(Application.ApplicationType.Android,
                name -> new AndroidPreferences(launcher.getSharedPreferences(name, Context.MODE_PRIVATE)));
        HeadlessGdx.create(wallpaper);
        // The values are checked only after five frames have run their posted runnables and
        // render.
        HeadlessGdx.frames(wallpaper, 5);
        assertEquals("2048", preferences.getString("MAX_TEXTURE_SIZE", null));
        assertEquals("2048", wallpaper.configuration.getString("MAX_TEXTURE_SIZE"));

        // commit writes synchronously. One frame later the configuration reports the new
        // camera_type.
        preferences.edit().putString("camera_type", "sunset").commit();
        HeadlessGdx.frames(wallpaper, 1);
        assertEquals("sunset", wallpaper.configuration.getString("camera_type"));
    }
}
