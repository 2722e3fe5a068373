/*
 * Hosts the main settings fragment and decides whether banner ads appear. Each creation fetches
 * Firebase Remote Config. Only after a successful fetch is the "space_ads" flag stored, inverted,
 * as "ads_disabled_config" in the "preferences" file and the banner loaded, so a failed fetch
 * leaves this screen without an ad. The static loadAd and destroyAd helpers are shared with the
 * planet settings screen, which reads the stored flag without fetching. Like that screen, it keeps
 * a TrackerHelper registered only between onResume and onPause.
 */
package com.elrolia.wallpaper.space.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elrolia.wallpaper.space.R;
import com.elrolia.wallpaper.space.TrackerHelper;
import com.elrolia.wallpaper.space.fragments.PreferencesFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class PreferencesActivity extends FragmentActivity {

    /**
     * Package-private, so the planet settings screen reuses the same app id and unit ids.
     */
    static final String admobPubId = "YOUR_ADMOB_APP_ID";
    static final String admobMainPreferencesBannerUnitId = "YOUR_MAIN_PREFERENCES_BANNER_UNIT_ID";
    static final String admobPlanetPreferencesBannerUnitId = "YOUR_PLANET_PREFERENCES_BANNER_UNIT_ID";

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private TrackerHelper trackerHelper;
    private AdView adView;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_layout);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

       // Get Firebase Remote Config object instance
        // Set Remote Config values
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values from static default XML.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);


        // Create a new Fragment to be placed in the activity layout
        if (savedInstanceState == null) {
            // Skipped on recreation, because the fragment manager restores the fragment already in
            // the container.
            PreferencesFragment preferencesFragment = new PreferencesFragment();

            // Add the fragment to the settings fragment container
            this.getFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragment_container, preferencesFragment, PreferencesFragment.class.getName()).commit();
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The ad is loaded only from the fetch callback, so this screen shows no banner until
        // Remote Config answers successfully.
        updateFirebaseRemoteConfig();

    }

    private void updateFirebaseRemoteConfig() {

        // Fetch Remote Config values.
        mFirebaseRemoteConfig.fetch()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    // Registered with the activity, so the Tasks library removes this callback
                    // when the activity stops.
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be
                            // activated before newly fetched values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                            // Stored inverted: a true "space_ads" value enables ads and a false
                            // one disables them for every later loadAd call.
                            boolean isAdsEnabledConfig = mFirebaseRemoteConfig.getBoolean("space_ads");

                            SharedPreferences.Editor editor = PreferencesActivity.this.getSharedPreferences("preferences", MODE_PRIVATE).edit();
                            editor.putBoolean("ads_disabled_config", !isAdsEnabledConfig);
                            // commit() writes synchronously, so loadAd below already reads the new
                            // value.
                            editor.commit();
                            loadPreferencesAd();
                        } else {
                            String TAG = "Preferences";
                            Log.i(TAG, "Fetch failed");
                        }
                    }
                });

    }

    private void loadPreferencesAd() {
        initializeAds();
        adView = PreferencesActivity.loadAd(this, adView, (RelativeLayout) findViewById(R.id.adViewMainSettings), PreferencesActivity.admobMainPreferencesBannerUnitId);
    }

    private void initializeAds() {

        try {
            MobileAds.initialize(this, PreferencesActivity.admobPubId);
        } catch (Throwable t) {
            Log.e("Ads", "Error with the ad initialization :(");
        }

    }

    /**
     * Builds a banner unless the user preference "ads_disabled_pref" or the remote flag
     * "ads_disabled_config" is set; either one disables ads. When ads are disabled, a banner
     * passed in is hidden and detached, and null is returned. Otherwise a new AdView is created on
     * each call regardless of the one passed in, then added to the layout and loaded. Any failure
     * is logged and null is returned. Callers store the result as their current banner.
     */
    public static AdView loadAd(Context context, AdView adView, RelativeLayout layout, String adUnitId) {
        boolean disableAds = context.getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("ads_disabled_pref", false);
        boolean disableAdsConfig = context.getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("ads_disabled_config", false);
        if (disableAds || disableAdsConfig) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.setEnabled(false);
                layout.removeView(adView);
            }
            return null;
        } else {
            try {
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(adUnitId);
                layout.addView(adView);
                AdRequest.Builder builder = new AdRequest.Builder();
                // Requests from the listed devices receive test ads.
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                builder.addTestDevice("95E441CE6C49FFB9593D0486BA58A0AE");
                builder.addTestDevice("0E564EB018C1D09D46CC784146D9B055");
                builder.addTestDevice("C956BC6CE98E5C0CC4F02BC850E16F30");
                adView.loadAd(builder.build());
                return adView;
            } catch (Throwable t) {
                Log.e("Ads", "Error with the ad creation :(");
            }
        }

        return null;
    }

    @Override
    protected void onPause() {
        // Unregisters the preference listener, so no changes are reported while the screen is
        // paused.
        if (trackerHelper != null) {
            trackerHelper.destroy();
        }
        super.onPause();
    }

    protected void onResume() {
        // A fresh helper is made on each resume, because destroy() cleared the previous one's
        // references.
        trackerHelper = new TrackerHelper(mFirebaseAnalytics, getSharedPreferences("preferences", Context.MODE_PRIVATE));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            PreferencesActivity.destroyAd(adView, (RelativeLayout) findViewById(R.id.adViewMainSettings));
        }
        super.onDestroy();
    }

    /**
     * Tears a banner down in a fixed order. The listener is cleared first, then the layout and the
     * banner's own parent are emptied, and only then is the view paused and destroyed. Either
     * argument may be null, and any error is logged rather than thrown.
     */
    static void destroyAd(AdView adView, RelativeLayout layout) {
        try {
            if (adView != null) {
                adView.setAdListener(null);
            }

            if (layout != null) {
                layout.removeAllViews();
            }

            if (adView != null) {
                // The parent is cast to RelativeLayout, so the banner must have been added to one.
                if (adView.getParent() != null) {
                    ((RelativeLayout)adView.getParent()).removeAllViews();
                }

                adView.clearAnimation();
                adView.pause();
                adView.destroy();
            }
        } catch (Throwable t) {
            Log.e("destroyAd", "Error during ad destroy");
        }
    }
}
