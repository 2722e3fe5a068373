// Stand-in for com.google.android.gms.ads.AdListener: told when an AdView has loaded its ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
