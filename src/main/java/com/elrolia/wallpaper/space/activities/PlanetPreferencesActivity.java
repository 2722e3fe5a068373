/*
 * Shows the settings screen for one planet. The fragment class is looked up in the planet settings
 * by the "PLANET_KEY" intent extra and placed in the container, with Earth's settings as the
 * fallback. A banner ad is set up after creation through the static helpers in
 * PreferencesActivity, which also hold the ad unit ids. A TrackerHelper bound to the "preferences"
 * file is created in onResume and destroyed in onPause, so setting changes are reported only while
 * the screen is in the foreground.
 */
package com.elrolia.wallpaper.space.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elrolia.wallpaper.space.AndroidPlanetSettings;
import com.elrolia.wallpaper.space.R;
import com.elrolia.wallpaper.space.TrackerHelper;
import com.elrolia.wallpaper.space.fragments.EarthPreferencesFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressWarnings("Convert2Diamond")
public class PlanetPreferencesActivity extends FragmentActivity {

    private AdView adView;
    private FirebaseAnalytics mFirebaseAnalytics;


    private TrackerHelper trackerHelper;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_layout);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AndroidPlanetSettings planetSettings = new AndroidPlanetSettings(this);

        // Create a new Fragment to be placed in the activity layout
        if (savedInstanceState == null) {


            // On recreation the fragment manager restores the existing fragment, so a new one is
            // added only on first creation.
            String planetKey = this.getIntent().getStringExtra("PLANET_KEY");

            // An unknown or missing key yields null from the map, and the code below then falls
            // back to Earth.
            Class planetPreferencesFragmentClass = planetSettings.getPlanetsWithSettings().get(planetKey);

            if (planetPreferencesFragmentClass == null) {
                planetPreferencesFragmentClass =
                        EarthPreferencesFragment.class;
            }

            // newInstance needs a public no-argument constructor; if it fails, the exception is
            // only printed and the container stays empty.
            try {
                // Add the fragment to the settings fragment container
                this.getFragmentManager().beginTransaction()
                        .replace(R.id.settings_fragment_container, (Fragment)planetPreferencesFragmentClass.newInstance(), planetPreferencesFragmentClass.getName()).commit();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        initializeAds();
        // adView is null on first run; loadAd returns the new banner, or null when ads are
        // disabled or creation fails.
        adView = PreferencesActivity.loadAd(this, adView, (RelativeLayout) findViewById(R.id.adViewMainSettings), PreferencesActivity.admobPlanetPreferencesBannerUnitId);
    }

    @Override
    protected void onPause() {
        if (trackerHelper != null) {
            trackerHelper.destroy();
        }
        super.onPause();
    }

    protected void onResume() {
        trackerHelper = new TrackerHelper(mFirebaseAnalytics, getSharedPreferences("preferences", Context.MODE_PRIVATE));
        super.onResume();
    }

    private void initializeAds() {
        try {
            MobileAds.initialize(this, PreferencesActivity.admobPubId);
        } catch (Throwable t) {
            Log.e("Ads", "Error with the ad initialization :(");
        }
    }

    @Override
    protected void onDestroy() {
        // destroyAd accepts a null adView and still clears the ad layout.
        PreferencesActivity.destroyAd(adView, (RelativeLayout) findViewById(R.id.adViewMainSettings));
        super.onDestroy();
    }

}
