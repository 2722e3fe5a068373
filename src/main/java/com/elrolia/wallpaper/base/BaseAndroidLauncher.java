package com.elrolia.wallpaper.base;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * Live wallpaper service running the wallpaper from buildWallpaper. Changes to the "preferences"
 * file, which the settings screens write, reach the wallpaper on its render thread.
 */
public abstract class BaseAndroidLauncher extends AndroidLiveWallpaperService {

    protected SharedPreferences sharedPreferences;
    private BaseWallpaper wallpaper;

    // SharedPreferences holds its listeners weakly, so this one is kept here.
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            (preferences, key) -> Gdx.app.postRunnable(() -> wallpaper.onSharedPreferenceChanged(key));

    public abstract BaseWallpaper buildWallpaper();

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();

        sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
        wallpaper = buildWallpaper();

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The gyroscope drives the parallax; the other sensors are never read.
        config.useGyroscope = true;
        config.useAccelerometer = false;
        config.useCompass = false;
        // Taps, pans and pinches on the home screen reach the wallpaper's gestures.
        config.getTouchEventsForLiveWallpaper = true;
        initialize(wallpaper, config);

        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onDestroy() {
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
        super.onDestroy();
    }
}
