// Replacement for the download part of a networking library that is not served here: the
// download runs on the given OkHttp client, and results come back on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
