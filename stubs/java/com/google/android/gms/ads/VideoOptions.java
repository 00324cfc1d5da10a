// Stand-in for the ad service (not served here): no ad ever loads.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
