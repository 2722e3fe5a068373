// Stand-in for com.google.android.gms.ads.MobileAds: there is no ad network here, so
// initialisation only logs the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "Initialized for " + applicationCode);
    }
}
