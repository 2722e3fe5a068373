/*
 * Shows the Earth settings page inside the shared preference layout, backed by the private
 * "preferences" file, and adds no behaviour beyond inflating its screen.
 */
package com.elrolia.wallpaper.space.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrolia.wallpaper.space.R;

/**
 * A simple {@link PreferenceFragment} subclass.
 */
public class EarthPreferencesFragment extends PreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_fragment_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name and mode are set before addPreferencesFromResource, so the inflated
        // preferences load their saved values from the same "preferences" file the other settings
        // pages use rather than from the default file.
        getPreferenceManager().setSharedPreferencesName("preferences");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.earth_preferences);
    }

    private void toast() {
        Toast.makeText(getActivity(), R.string.settings_toast_unavailable, Toast.LENGTH_SHORT).show();
    }

}
