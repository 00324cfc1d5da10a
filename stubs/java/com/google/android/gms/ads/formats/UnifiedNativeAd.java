// Stand-in for the ad service (not served here): no ad ever loads.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd extends NativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract VideoController getVideoController();

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
