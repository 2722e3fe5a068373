/*
 * Drives the main wallpaper settings screen. It wires every planet switch, settings button and
 * link, and keeps purchase locks, prices and the ad flag in step with billing results. Callbacks
 * from the billing helper re-run updateLockedPlanets and updatePlanetPrices. These read the locked
 * set and product details from AndroidPlanetSettings and write back into the shared "preferences"
 * file. Remote config is fetched on every resume and may move the other-apps entry. onCreate must
 * run first, because all callbacks use the helpers and the pack reference it sets up.
 */
package com.elrolia.wallpaper.space.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.utils.ObjectMap;
import com.elrolia.wallpaper.base.BillingHelper;
import com.elrolia.wallpaper.space.AndroidPlanetSettings;
import com.elrolia.wallpaper.space.R;
import com.elrolia.wallpaper.space.SpaceBillingHelper;
import com.elrolia.wallpaper.space.TrackerHelper;
import com.elrolia.wallpaper.space.preferences.ListHelpPreference;
import com.elrolia.wallpaper.space.preferences.PlanetPreference;
import com.elrolia.wallpaper.space.preferences.PurchasablePreference;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;

public class PreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Smallest number of still-locked planets, not counting the pack itself, at which the pack is
     * offered: with 4 locked it is shown, with 3 it is removed.
     */
    public static final int HIDE_5_PLANET_PACK_IF_PURCHASABLE_LESS_THAN = 4;

    private SpaceBillingHelper billingHelper;

    /**
     * Package-private so the anonymous listeners can reach it. It supplies the planet lists, the
     * locked set and product details.
     */
    AndroidPlanetSettings planetSettings;

    /**
     * Kept from onCreate because updateLockedPlanets may take the pack off the screen, after which
     * findPreference could no longer return it for re-adding.
     */
    private Preference fivePlanetPack;

    private TrackerHelper trackerHelper;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every settings page uses this layout. PreferenceFragment fills the list view inside it,
        // so that view must keep the framework list id.
        return inflater.inflate(R.layout.preference_fragment_layout, container, false);
    }

    /**
     * Key of the item most recently passed to purchaseItem, or "n/a" before any; the purchase
     * callbacks report results under this key.
     */
    private String activePurchaseSku = "n/a";

    /**
     * Setup completion and the first purchase query both re-run updateLockedPlanets, so locks
     * match what the store reports.
     */
    BillingHelper.BillingUpdatesListener billingUpdatesListener = new BillingHelper.BillingUpdatesListener() {

        @Override
        public void onBillingClientSetupFinished() {
            updateLockedPlanets();
        }

        @Override
        public void onPurchasesInitiallyUpdated(int resultCode, @Nullable List<Purchase> purchases) {
            updateLockedPlanets();
        }

        @Override
        public void onPurchasesUpdated(int resultCode, @Nullable List<Purchase> purchases) {
            // Only a successful result with a purchase list unlocks what was bought. A
            // cancellation or any other code is just reported, and the locks stay as they were.
            if (resultCode == BillingClient.BillingResponse.OK && purchases != null) {
                updateLockedPlanets();
                trackerHelper.trackPurchaseComplete(activePurchaseSku);
            }
            else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
                toast("Purchase cancelled");
                trackerHelper.trackPurchaseCancelled(activePurchaseSku);
            }
            else {
                // Handle any other error codes.
                toast("Error " + resultCode + ", If you have any issues please contact support@developer.example");
                trackerHelper.trackPurchaseError(activePurchaseSku, resultCode);
            }
        }

        @Override
        public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
            // Prices are refreshed whenever product details arrive, separately from the lock
            // state.
            updatePlanetPrices(skuDetails);
        }
    };

    private void updateFirebaseRemoteConfig() {
        // The listener is tied to the activity, so the Tasks API drops it when the activity stops.
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values take effect only once activated, so the reposition must
                    // follow this call.
                    mFirebaseRemoteConfig.activateFetched();
                    repositionOtherApps();
                }
                else {
                    Log.i("Preferences", "Fetch failed");
                }
            }
        });
    }

    private void repositionOtherApps() {
        // Remote config entry
        long otherAppsPosition = mFirebaseRemoteConfig.getLong("space_other_apps_position");
        // Other apps preference entry
        Preference otherApps = getPreferenceScreen().findPreference("otherappspreference");
        if(otherApps != null) {
            // Only reorder if remote config was actually set for this parameter (else use default order)
            if(otherAppsPosition != 999) {
                // The remote long is narrowed to int for setOrder; lower orders place the entry
                // earlier in its group.
                otherApps.setOrder((int) otherAppsPosition);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("preferences");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        // File name and mode are set before this inflation, so every preference reads its saved
        // value from "preferences".
        addPreferencesFromResource(R.xml.preferences);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Until a fetch has been activated, getLong returns the value from this defaults resource.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        planetSettings = new AndroidPlanetSettings(getActivity());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        trackerHelper = new TrackerHelper(mFirebaseAnalytics);

        // The helper gets the purchasable list and the same shared preferences the screen uses,
        // and reports back through billingUpdatesListener.
        billingHelper = new SpaceBillingHelper(getActivity(), billingUpdatesListener, AndroidPlanetSettings.getPurchasablePlanets(), getPreferenceManager().getSharedPreferences());

        // Captured before updateLockedPlanets, which may remove this entry from its category.
        fivePlanetPack = findPreference("5_planet_pack");

        // Runs once straight away so the locks reflect the stored state before billing connects;
        // the billing callbacks run it again later.
        updateLockedPlanets();

        for (ObjectMap.Entry<String, ?> entry : planetSettings.getPlanetsWithSettings()) {
            // Each key from getPlanetsWithSettings is expected to name a PlanetPreference on this
            // screen.
            PlanetPreference planetPreference = ((PlanetPreference)findPreference(entry.key));
            planetPreference.setHasSettings(true);
            planetPreference.setOnSettingsClickListener(new PlanetPreference.OnPlanetPreferenceClickListener() {
                @Override
                public void onClick(View v, String planet) {
                    planetSettings.openPlanetSettings(planet);
                }
            });
        }

        for (String planet : planetSettings.getAllPlanets()) {
            // All planet switches share onPreferenceClick, which keeps at least one planet
            // enabled.
            findPreference(planet).setOnPreferenceClickListener(this);
        }

        /**
         * Don't show gyro detect for devices missing gyro.
         */
        if(!getActivity().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {

            PreferenceCategory preferenceCategory = (PreferenceCategory)findPreference("settings_category");

            Preference gyroPref = preferenceCategory.findPreference("gyro");
            Preference gyroStrengthPref = preferenceCategory.findPreference("gyro_strength");
            Preference gyroRecenterSpeedPref = preferenceCategory.findPreference("gyro_recenter_speed");

            // Each lookup is guarded separately, since any of the three keys may be absent from
            // the category.
            if (gyroPref != null) {
                preferenceCategory.removePreference(gyroPref);
            }

            if (gyroStrengthPref != null) {
                preferenceCategory.removePreference(gyroStrengthPref);
            }

            if (gyroRecenterSpeedPref != null) {
                preferenceCategory.removePreference(gyroRecenterSpeedPref);
            }

            // Records the missing sensor as an analytics user property.
            trackerHelper.setUserProperty("space_gyro_available", "false");
        }

        /**
         * Special open URL for other-apps list
         */
        findPreference("tardis3dlivewallpaper").
                setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // openUrl handles its own failures, and the link is tracked whether or not it
                // opened.
                openUrl(R.string.url_tardis);
                trackerHelper.trackLinkOpened("tardislwp");

                return true;
            }
        });

        findPreference("santa3dlivewallpaper").
                setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openUrl(R.string.url_santa);
                trackerHelper.trackLinkOpened("santalwp");

                return true;
            }
        });

        findPreference("balloon3dlivewallpaper").
                setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openUrl(R.string.url_balloon);
                trackerHelper.trackLinkOpened("balloonlwp");
                return true;
            }
        });

        /**
         * Camera Type and info
         */
        ((ListHelpPreference)findPreference("camera_type")).
                setOnButtonClickListener(new ListHelpPreference.OnListHelpPreferenceClickListener() {
            @Override
            public void onClick(View v, String value) {
                // Returns quietly when the fragment has no activity, since the dialog builder
                // needs one.
                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder infoDialog = new AlertDialog.Builder(getActivity());
                infoDialog.setMessage(R.string.camera_types_info_details)
                        .setTitle(R.string.camera_types_info)
                        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = infoDialog.create();
                dialog.show();
            }
        });

        findPreference("about").
                setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showAboutPreferenceDialog(preference);
                trackerHelper.trackLinkOpened("about");

                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on each resume lets a changed remote position apply without recreating the
        // screen.
        updateFirebaseRemoteConfig();
    }

    private void updateLockedPlanets() {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        // The first pass resets every planet to unlocked with its stored checked state, so a
        // planet bought since the last call loses its lock. The second pass re-locks only what is
        // still locked.
        for (String planet : planetSettings.getAllPlanets()) {
            PlanetPreference planetPreference = (PlanetPreference)findPreference(planet);
            // The current checked state is the fallback, so a planet with no stored value keeps
            // the state the XML gave it.
            planetPreference.setChecked(prefs.getBoolean(planet, planetPreference.isChecked()));
            planetPreference.setLocked(false);
            planetPreference.setSummaryOff(R.string.disabled_click_to_enable);
            planetPreference.setOnPurchaseClickListener(null);
        }

        int numberPurchasablePlanets = 0;
        boolean allPlanetsOn = true;

        // The pack may appear in the locked list. It only marks that not everything has been
        // bought, and it is kept out of the count.
        for (String planet : planetSettings.getPlanetsLocked()) {
            if ("5_planet_pack".equals(planet)) {
                allPlanetsOn = false;
                // Not counting the pack as a planet
                continue;
            }

            numberPurchasablePlanets++;

            PlanetPreference planetPreference = (PlanetPreference)findPreference(planet);
            planetPreference.setLocked(true);
            // Locked planets show an empty off summary instead of the enable hint.
            planetPreference.setSummaryOff("");

            planetPreference.setOnPurchaseClickListener(new PlanetPreference.OnPlanetPreferenceClickListener() {
                @Override
                public void onClick(View v, String planet) {
                    // hasLoaded blocks purchases until the billing connection is ready. Missing
                    // product details get their own message and error code.
                    if (billingHelper.hasLoaded) {
                        if (planetSettings.getSkuDetails(planet) == null) {
                            toast("In-app purchases not available. Please check your connection and try again later.");
                            trackerHelper.trackPurchaseError(planetSettings.getSku(planet), -132);
                            return;
                        }

                        // Recorded before purchaseItem so the later asynchronous result is
                        // reported under this planet's key.
                        activePurchaseSku = planet;
                        billingHelper.purchaseItem(getActivity(), planetSettings.getSkuDetails(planet));
                        trackerHelper.trackPurchaseStarted(planetSettings.getSku(planet), "settingsScreen");
                    }
                    else {
                        toast("Connection not established, please try again later.");
                        trackerHelper.trackPurchaseError(planet, -123);
                    }

                }
            });
        }

        // The pack is offered only while it is still locked and enough planets remain purchasable
        if (!allPlanetsOn && numberPurchasablePlanets >= HIDE_5_PLANET_PACK_IF_PURCHASABLE_LESS_THAN) {
            // Example: with the pack locked and 5 planets locked, 5 >= 4, so the pack is added if
            // absent and given its click handler. With 3 planets locked, the else branch removes
            // it.
            PreferenceCategory preferenceCategory = (PreferenceCategory)findPreference("planet_settings");

            // Checked first so repeated calls never add the pack twice.
            if (preferenceCategory.findPreference("5_planet_pack") == null) {
                preferenceCategory.addPreference(fivePlanetPack);
            }

            fivePlanetPack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (planetSettings.getSkuDetails("5_planet_pack") == null) {
                        toast("In-app purchases not available. Please check your connection and try again later.");
                        trackerHelper.trackPurchaseError("5_planet_pack", -133);
                        return true;
                    }

                    activePurchaseSku = "5_planet_pack";
                    billingHelper.purchaseItem(getActivity(), planetSettings.getSkuDetails("5_planet_pack"));
                    trackerHelper.trackPurchaseStarted(planetSettings.getSku("5_planet_pack"), "settingsScreen");
                    return true;
                }
            });
        }
        else{
            // removePreference returns false when the pack is already gone, so repeated calls
            // change nothing.
            if(fivePlanetPack != null) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("planet_settings");
                preferenceCategory.removePreference(fivePlanetPack);
            }
        }

        boolean adsDisabled = true;

        // Ads stay enabled only when nothing at all has been purchased
        if (!allPlanetsOn) {
            // With 6 locked and 6 purchasable entries the flag is false; with 5 locked it becomes
            // true.
            adsDisabled = !(planetSettings.getPlanetsLocked().size == planetSettings.getPurchasablePlanets().size);
        }

        SharedPreferences.Editor edit = getPreferenceManager().getSharedPreferences().edit();
        edit.putBoolean("ads_disabled_pref", adsDisabled);
        // commit writes synchronously, so the flag is stored by the time the method returns.
        edit.commit();
    }

    private void updatePlanetPrices(List<SkuDetails> skuDetails) {

        // Every purchasable gets a price label. One without matching details shows "N/A"; if
        // several match, the last one wins.
        for (BillingHelper.Purchasable purchasable : AndroidPlanetSettings.getPurchasablePlanets()) {
            String price = "N/A";

            for (SkuDetails skuDetail : skuDetails) {
                if (skuDetail.getSku().equals(purchasable.sku)) {
                    price = skuDetail.getPrice();
                }
            }

            // Null when no preference with this key is currently on the screen, in which case the
            // price is skipped.
            PurchasablePreference purchasablePreference = (PurchasablePreference)findPreference(purchasable.key);

            if (purchasablePreference != null) {
                purchasablePreference.setPrice(price);
            }
        }

    }

    /**
     * Generic message, shown here when a link fails to open.
     */
    private void toast() {
        toast(R.string.settings_toast_unavailable);
    }

    private void toast(int messageId) {
        // Skipped when detached, since billing and fetch callbacks may arrive after the activity
        // is gone.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
        }
    }

    private void toast(String s) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
        }
    }


    private void openUrl(int resourceId) {
            // Any exception, including no app able to handle the link, ends in the generic toast
            // instead of a crash.
            try {
                String url = (String) getText(resourceId);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (Exception e) {
                toast();
            }
    }

    private void showAboutPreferenceDialog(Preference preference) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(getActivity());
        infoDialog.setMessage(R.string.about)
                .setTitle(preference.getTitle())
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = infoDialog.create();
        dialog.show();
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Counts enabled planets from stored values, treating unset keys as on. The framework has
        // already saved the clicked switch's new state when this listener runs, so turning off the
        // last planet yields 0.
        int enabledPlanets = 0;

        for (String planet : planetSettings.getAllPlanets()) {
            if (getPreferenceManager().getSharedPreferences().getBoolean(planet, true)) {
                enabledPlanets++;
            }
        }

        if (enabledPlanets == 0) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "At least one planet must be enabled", Toast.LENGTH_LONG).show();
            }
            ((TwoStatePreference)preference).setChecked(true);
            return true;
        }

        // Returning false lets the toggle stand as normal.
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the fragment is torn down.
        billingHelper.destroy();
        super.onDestroy();
    }
}
