/*
 * Shows the Pluto settings page in the shared preference layout, backed by the private
 * "preferences" file.
 */
package com.elrolia.wallpaper.space.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elrolia.wallpaper.space.R;

/**
 * A simple {@link PreferenceFragment} subclass.
 */
public class PlutoPreferencesFragment extends PreferenceFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_fragment_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Naming the file before inflating the XML makes these preferences load and save their
        // values in the same store as the other settings pages.
        getPreferenceManager().setSharedPreferencesName("preferences");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.pluto_preferences);
    }
}
