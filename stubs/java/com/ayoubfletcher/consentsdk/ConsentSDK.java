// Stand-in for the consent service (not served here): no user location is known to be in the
// EEA, and a consent check answers at once with a plain dialog for the caller to dismiss.
package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    private final Context context;

    private ConsentSDK(Context context) {
        this.context = context;
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        public static Dialog dialog;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context);
        }
    }

    public void checkConsent(ConsentCallback callback) {
        Builder.dialog = new Dialog(context);
        callback.onResult(isUserLocationWithinEea(context));
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return false;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }
}
