/*
 * Declares the wallpaper's settings and their defaults: one visibility flag per planet, camera and
 * gyro options, and per-planet moon, cloud and ring options. Desktop runs get extra tuning values.
 * planetsConfig mirrors the nine planet flags in a map with a fixed order. The reload overrides
 * keep that map in step with the base settings, either all at once or one key at a time. putBool
 * and putString write to the "preferences" store and then run the single-key reload.
 */
package com.elrolia.wallpaper.space;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ArrayMap;
import com.elrolia.wallpaper.base.BaseConfiguration;

class Configuration extends BaseConfiguration {

    /**
     * Its keys and defaults must match the nine planet boolean settings below, because the reloads
     * copy each value back with getBool under the same key.
     */
    protected ArrayMap<String, Boolean> planetsConfig = new ArrayMap<String, Boolean>(true, 9, String.class, Boolean.class);

    public Configuration() {

        planetsConfig.put("mercury",    true);
        planetsConfig.put("venus",      true);
        planetsConfig.put("earth",      true);
        planetsConfig.put("mars",       true);
        planetsConfig.put("jupiter",    false);
        planetsConfig.put("saturn",     false);
        planetsConfig.put("uranus",     false);
        planetsConfig.put("neptune",    false);
        planetsConfig.put("pluto",      false);

        addBooleanSetting(  "mercury",        true);
        addBooleanSetting(  "venus",          true);
        addBooleanSetting(  "earth",          true);
        addBooleanSetting(  "mars",           true);
        addBooleanSetting(  "jupiter",        false);
        addBooleanSetting(  "saturn",         false);
        addBooleanSetting(  "uranus",         false);
        addBooleanSetting(  "neptune",        false);
        addBooleanSetting(  "pluto",          false);

        addStringSetting(   "camera_type",              "orbiting");
        addStringSetting(   "camera_distance",          "normal");
        addStringSetting(   "gyro_strength",            "normal");
        addStringSetting(   "gyro_recenter_speed",      "normal");
        addBooleanSetting(  "lens_flare",               false);

        addBooleanSetting(  "earth_night_lights",       true);
        addBooleanSetting(  "earth_moon",               true);
        addStringSetting(   "earth_moon_distance",      "normal");
        addStringSetting(   "earth_moon_speed",         "normal");

        addBooleanSetting(  "mars_phobos",              true);
        addBooleanSetting(  "mars_deimos",              true);
        addStringSetting(   "mars_moons_distance",      "normal");
        addStringSetting(   "mars_moons_speed",         "normal");
        addBooleanSetting(  "mars_normal",              false);

        addBooleanSetting(  "jupiter_io",               true);
        addBooleanSetting(  "jupiter_europa",           true);
        addBooleanSetting(  "jupiter_ganymede",         true);
        addBooleanSetting(  "jupiter_callisto",         true);
        addStringSetting(   "jupiter_moons_distance",   "normal");
        addStringSetting(   "jupiter_moons_speed",      "normal");

        addBooleanSetting(  "jupiter_dynamic_clouds",       true);
        addStringSetting(   "jupiter_dynamic_clouds_speed", "normal");

        addStringSetting(   "uranus_axis",              "align_sun");
        addStringSetting(   "uranus_clouds_speed",      "normal");
        addStringSetting(   "uranus_rings_speed",       "normal");

        addBooleanSetting(  "pluto_charon",             true);
        addStringSetting(   "pluto_charon_distance",    "normal");
        addStringSetting(   "pluto_charon_speed",       "normal");
        addStringSetting(   "pluto_rotation_center",    "at_barycenter");

        addStringSetting(   "last_selected_planet",     "2");
        addBooleanSetting(  "locked_camera_is_locked",  false);

        // These settings exist only on desktop, so reading them elsewhere relies on the base
        // class's handling of unknown keys.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {

            addBooleanSetting("is_preview", false);

            addStringSetting( "fov", "67");

            // Each value is a semicolon-separated list of numbers stored as one string.
            addStringSetting( "atmosphereEarth", "" +
                    "3.8;13.5;33.1;" +
                    "0.03;" +
                    "21.0;21.0;21.0;" +
                    "0.02;" +
                    "1.1"
            );

            addStringSetting( "atmosphereMars", "" +
                    "71.0;56.0;52.0;" +
                    "0.025;" +
                    "21.0;21.0;21.0;" +
                    "0.02;" +
                    "7.1"
            );


        }
    }

    @Override public void reloadConfiguration(Preferences preferences) {

        super.reloadConfiguration(preferences);

        // Iterates the map's own key array. Only the nine planet keys are refreshed, and their
        // order is kept.
        for (String planet : planetsConfig.keys) {
            planetsConfig.put(planet, getBool(planet));
        }
    }

    @Override public void reloadConfiguration(Preferences preferences, String key) {

        super.reloadConfiguration(preferences, key);

        // Ignores any key that is not a planet, so other settings never add entries to
        // planetsConfig.
        if (planetsConfig.containsKey(key)) {
            planetsConfig.put(key, getBool(key));
        }
    }

    /**
     * Writes and flushes to the stored preferences, then reloads the key, so listeners hear it
     * also where no preference listener calls back (desktop).
     */
    public void putBool(String key, boolean value) {
        Preferences preferences = Gdx.app.getPreferences("preferences");
        preferences.putBoolean(key, value).flush();
        reloadConfiguration(preferences, key);
    }

    /**
     * Works like putBool: write, flush, then reload the single key.
     */
    public void putString(String key, String value) {
        Preferences preferences = Gdx.app.getPreferences("preferences");
        preferences.putString(key, value).flush();
        reloadConfiguration(preferences, key);
    }
}
