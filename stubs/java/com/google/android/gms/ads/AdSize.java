// Stand-in for the ad service (not served here): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
