// Stand-in for the ad service (not served here): no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(3);
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
