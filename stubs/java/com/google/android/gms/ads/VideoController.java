// Stand-in for the ad service (not served here): no ad ever loads.
package com.google.android.gms.ads;

public class VideoController {
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }
}
