/*
 * Shows the Jupiter settings page and keeps the moon distance and speed controls disabled whenever
 * none of the four moons is shown. It listens for changes to the shared "preferences" file from
 * onCreate until onDestroy. It applies the same check once at start-up by calling its own listener
 * with a moon key.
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
public class JupiterPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_fragment_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("preferences");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.jupiter_preferences);
        // Registration comes after inflation because the listener enables and disables preferences
        // found on this screen.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The controls start in the state the stored moons give them.
        onSharedPreferenceChanged(null, "jupiter_io");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Array<String> moons = new Array<>(new String[]{
                "jupiter_io",
                "jupiter_europa",
                "jupiter_ganymede",
                "jupiter_callisto"
        });

        Array<String> otherPreferences = new Array<>(new String[]{ "jupiter_moons_distance", "jupiter_moons_speed" });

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
        // Unregistering here stops later preference writes from reaching a destroyed fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
