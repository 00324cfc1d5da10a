// Replacement for the download part of a networking library that is not served here: the
// download runs on the given OkHttp client, and results come back on the main thread.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
