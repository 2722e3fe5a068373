/*
 * Shows the Mars settings page and keeps the moon distance and speed controls disabled when both
 * Phobos and Deimos are hidden. The fragment listens to the shared "preferences" file between
 * onCreate and onDestroy. It applies the same rule once at start-up by invoking the listener with
 * a moon key.
 */
package com.elrolia.wallpaper.space.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.space.R;

/**
 * A simple {@link PreferenceFragment} subclass.
 */
public class MarsPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_fragment_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("preferences");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.mars_preferences);
        // Registered only once the screen exists, since the listener changes preferences found on
        // it.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The controls start in the state the stored moons give them.
        onSharedPreferenceChanged(null, "mars_phobos");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Array<String> moons = new Array<>(new String[]{
                "mars_phobos",
                "mars_deimos"
        });

        Array<String> otherPreferences = new Array<>(new String[]{ "mars_moons_distance", "mars_moons_speed" });

        if (moons.contains(key, false)) {
            boolean enabled = false;

            // preferences for control of all moons are only enabled if at least 1 moon is visible
            for (String moon : moons) {
                if (enabled || getPreferenceManager().getSharedPreferences().getBoolean(moon, true)) {
                    enabled = true;
                }
            }

            for (String preference : otherPreferences) {
                findPreference(preference).setEnabled(enabled);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removed before super so a destroyed fragment no longer reacts to later writes.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
