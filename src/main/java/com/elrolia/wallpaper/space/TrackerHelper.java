/*
 * Reports app events to Firebase Analytics: preference changes, opened links, user properties, and
 * a purchase flow from its start to a cancelled, failed or completed end. The purchase flow state
 * lives in static fields, so every instance in the process shares it, and a start recorded through
 * one instance is seen by a completion call on another. When built with SharedPreferences, the
 * instance listens for preference changes until destroy() is called. After destroy, every tracking
 * call returns without logging because the analytics reference is cleared.
 */
package com.elrolia.wallpaper.space;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackerHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences mSharedPreferences;
    /**
     * Process-wide flag, set by trackPurchaseStarted and cleared by resetPurchaseFlowProgress;
     * trackPurchaseComplete logs only while it is true.
     */
    private static boolean purchaseFlowInProgress;
    /**
     * Source of the current flow, added to later checkout steps; it is "n/a" when no flow is
     * active, so a cancel without a start logs "cancelled:n/a".
     */
    private static String purchaseFlowSource = "n/a";

    public TrackerHelper(FirebaseAnalytics firebaseAnalytics) {
        this.mFirebaseAnalytics = firebaseAnalytics;
    }

    public TrackerHelper(FirebaseAnalytics firebaseAnalytics, SharedPreferences sharedPreferences) {
        this.mFirebaseAnalytics = firebaseAnalytics;
        this.mSharedPreferences = sharedPreferences;
        // The listener stays registered until destroy(); the one-argument constructor skips this
        // step, so those instances never receive preference changes.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void trackSettingsEvent(String key, String value) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, key);
        // Key and value are joined with a colon, e.g. key "k" with value "true" gives the item id
        // "k:true".
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, key + ":" + value);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void trackPurchaseStarted(String item, String source) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        // Flow state is set only when analytics is present; with a null analytics reference, a
        // later completion is not logged.
        purchaseFlowInProgress = true;
        purchaseFlowSource = source;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "started src: " + source);
        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, item);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    public void trackPurchaseCancelled(String item) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "cancelled:" + purchaseFlowSource);
        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, item);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, bundle);

        resetPurchaseFlowProgress();
    }

    public void trackPurchaseError(String item, int errorCode) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "error " + errorCode + ":" + purchaseFlowSource);
        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, item);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, bundle);

        resetPurchaseFlowProgress();
    }

    public void trackPurchaseComplete(String item) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        // Completion is logged once per started flow, because the reset below clears the flag and
        // a second call for the same flow does nothing. An item of "n/a" ends the flow without
        // logging. Example: started("sku", "menu") then complete("sku") logs "complete:menu", and
        // the source returns to "n/a".
        if (purchaseFlowInProgress) {
            if (!item.equals("n/a")) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "complete:" + purchaseFlowSource);
                bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, item);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, bundle);
            }
            resetPurchaseFlowProgress();
        }
    }

    private void resetPurchaseFlowProgress() {
        purchaseFlowInProgress = false;
        purchaseFlowSource = "n/a";
    }

    public void trackLinkOpened(String linkUrl) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, linkUrl);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, linkUrl);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "link");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }


    public void setUserProperty(String key, String value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        // Keys containing "_owned" are reported only when set to true; turning one off or removing
        // it produces no event, since getBoolean then returns the false default.
        if (s.contains("_owned") && !sharedPreferences.getBoolean(s, false)) {
            return;
        }

        // getAll() lets a value of any type be reported; a removed key gives the string "null".
        trackSettingsEvent(s, String.valueOf(sharedPreferences.getAll().get(s)));
    }

    public void destroy() {
        // Analytics is cleared first, so every tracking method returns early even if a change
        // notification arrives afterwards.
        this.mFirebaseAnalytics = null;
        if (mSharedPreferences != null) {
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            this.mSharedPreferences = null;
        }
    }
}
