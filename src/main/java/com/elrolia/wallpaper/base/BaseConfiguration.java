package com.elrolia.wallpaper.base;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Typed settings with defaults. A reload reads the stored values; each value that changed is
 * passed to every listener.
 */
public class BaseConfiguration {

    private final ObjectMap<String, Boolean> booleanSettings = new ObjectMap<>();
    private final ObjectMap<String, String> stringSettings = new ObjectMap<>();
    private final Array<ConfigurationChangeListener> listeners = new Array<>();

    public BaseConfiguration() {
        addBooleanSetting(  "gyro",                 true);
        // Multiplies each frame's delta.
        addStringSetting(   "debugSpeed",           "1");
        addBooleanSetting(  "camControllerDebug",   false);
        // GL's limit, stored by the Android start; 4096 and above picks Earth's 4k textures.
        addStringSetting(   "MAX_TEXTURE_SIZE",     "4096");
    }

    public void addBooleanSetting(String key, boolean defaultValue) {
        booleanSettings.put(key, defaultValue);
    }

    public void addStringSetting(String key, String defaultValue) {
        stringSettings.put(key, defaultValue);
    }

    public boolean getBool(String key) {
        return booleanSettings.get(key);
    }

    public String getString(String key) {
        return stringSettings.get(key);
    }

    public void reloadConfiguration(Preferences preferences) {
        for (String key : booleanSettings.keys()) reload(preferences, key);
        for (String key : stringSettings.keys()) reload(preferences, key);
    }

    /**
     * Reloads one key; keys that are not settings are ignored.
     */
    public void reloadConfiguration(Preferences preferences, String key) {
        reload(preferences, key);
    }

    /**
     * A key that was never stored keeps its current value, its default until changed.
     */
    private void reload(Preferences preferences, String key) {
        if (booleanSettings.containsKey(key)) {
            Boolean value = preferences.getBoolean(key, booleanSettings.get(key));
            if (value.equals(booleanSettings.put(key, value))) return;
            for (ConfigurationChangeListener listener : listeners) listener.onConfigurationChange(key, value);
        } else if (stringSettings.containsKey(key)) {
            String value = preferences.getString(key, stringSettings.get(key));
            if (value.equals(stringSettings.put(key, value))) return;
            for (ConfigurationChangeListener listener : listeners) listener.onConfigurationChange(key, value);
        }
    }

    /**
     * The listener reads the current values in onListenerAdded; later changes reach it through
     * onConfigurationChange.
     */
    public void addConfigurationChangeListener(ConfigurationChangeListener listener) {
        listeners.add(listener);
        listener.onListenerAdded(this);
    }

    public void removeConfigurationChangeListener(ConfigurationChangeListener listener) {
        listeners.removeValue(listener, true);
    }

    public interface ConfigurationChangeListener {
        void onConfigurationChange(String key, Boolean value);

        void onConfigurationChange(String key, String value);

        void onListenerAdded(BaseConfiguration configuration);
    }
}
