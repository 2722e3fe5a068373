package com.elrolia.wallpaper.space;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.elrolia.wallpaper.HeadlessGdx;

import java.lang.reflect.Field;

/** MainWallpaper on the headless backend. */
final class WallpaperRig {

    static Preferences prefs;

    /** Stores the given key/value pairs, creates the wallpaper, loads its assets and runs two frames. */
    static MainWallpaper start(ApplicationType type, PlanetSettings settings, String... pairs) {
        HeadlessGdx.start(type);
        prefs = Gdx.app.getPreferences("preferences");
        for (int i = 0; i < pairs.length; i += 2) prefs.putString(pairs[i], pairs[i + 1]);
        MainWallpaper wallpaper = new MainWallpaper(settings);
        HeadlessGdx.create(wallpaper);
        WallpaperRig.<AssetManager>get(wallpaper, "assets").finishLoading();
        HeadlessGdx.frames(wallpaper, 2);
        return wallpaper;
    }

    /** Finishes the planet loads that frames would poll, then runs two frames. */
    static void loadPlanets(MainWallpaper wallpaper) {
        WallpaperRig.<AssetManager>get(wallpaper, "assetUnloader").finishLoading();
        HeadlessGdx.frames(wallpaper, 2);
    }

    /** Stores a setting and tells the wallpaper, as Android's preference listener does. */
    static void change(MainWallpaper wallpaper, String key, String value) {
        prefs.putString(key, value);
        wallpaper.onSharedPreferenceChanged(key);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object object, String name) {
        for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw new IllegalArgumentException(name);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
