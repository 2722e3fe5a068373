/*
 * Exercises reloading BaseConfiguration from Preferences, either one key or every key, and the
 * listener calls this makes. The expected list shows four things. A listener is told the current
 * values when it is added (gyro true, debugSpeed 1, before any reload). After that it hears only
 * about values that actually change. Keys such as "other" and MAX_TEXTURE_SIZE produce no call.
 * After removal nothing more is reported, though values still update.
 */
package com.elrolia.wallpaper.base;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseConfigurationTest {

    @Test
    public void reloadsOneKeyOrAllAndTellsListenersOnlyTheValuesThatChanged() {
        Preferences preferences = new HeadlessPreferences(new FileHandle(new File(System.getProperty("java.io.tmpdir"), "prefs-" + System.nanoTime())));
        BaseConfiguration configuration = new BaseConfiguration();
        // Records each listener call in order as "key=value", or as the added line.
        final List<String> told = new ArrayList<>();
        BaseConfiguration.ConfigurationChangeListener listener = new BaseConfiguration.ConfigurationChangeListener() {
            @Override public void onConfigurationChange(String key, Boolean value) {
                told.add(key + "=" + value);
            }

            @Override public void onConfigurationChange(String key, String value) {
                told.add(key + "=" + value);
            }

            @Override public void onListenerAdded(BaseConfiguration configuration) {
                told.add("added, gyro " + configuration.getBool("gyro") + ", speed " + configuration.getString("debugSpeed"));
            }
        };
        configuration.addConfigurationChangeListener(listener);
        // Only gyro and debugSpeed differ from the starting values that the added line reports.
        preferences.putBoolean("gyro", false).putString("debugSpeed", "2").putString("MAX_TEXTURE_SIZE", "4096").putString("other", "x");

        // A single-key reload reads only gyro. debugSpeed stays 1, as the check below shows, even
        // though the store holds 2.
        configuration.reloadConfiguration(preferences, "gyro");
        configuration.reloadConfiguration(preferences, "other");
        assertEquals("1", configuration.getString("debugSpeed"));
        // The full reload picks up debugSpeed 2 and reports it. gyro is already false, so it is
        // not reported again.
        configuration.reloadConfiguration(preferences);
        configuration.removeConfigurationChangeListener(listener);
        preferences.putString("debugSpeed", "3");
        // With the listener removed, this reload still moves debugSpeed to 3 but adds nothing to
        // told.
        configuration.reloadConfiguration(preferences);

        assertEquals(Arrays.asList("added, gyro true, speed 1", "gyro=false", "debugSpeed=2"), told);
        assertEquals("3", configuration.getString("debugSpeed"));
        // A key never written to the store reads as false.
        assertEquals(false, configuration.getBool("camControllerDebug"));
    }
}
