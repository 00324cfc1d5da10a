// Replacement for the download part of a networking library that is not served here: the
// download runs on the given OkHttp client, writes the file, reports progress, and calls back on
// the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidNetworking {
    public static DownloadBuilder download(String url, String dirPath, String fileName) {
        return new DownloadBuilder(url, new File(dirPath, fileName));
    }

    public static class DownloadBuilder {
        private final String url;
        private final File file;
        private OkHttpClient client = new OkHttpClient();

        DownloadBuilder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        /**
         * The tag is ignored here, whereas Fast Android Networking keeps it so requests can be
         * cancelled by tag.
         */
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Priority is ignored here, whereas the library uses it to order queued requests.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public DownloadBuilder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class ANRequest {
        private final DownloadBuilder builder;
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private DownloadProgressListener progressListener;

        ANRequest(DownloadBuilder builder) {
            this.builder = builder;
        }

        public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
            progressListener = listener;
            return this;
        }

        public void startDownload(final DownloadListener listener) {
            Request request = new Request.Builder().url(builder.url).build();
            builder.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainThread.post(() -> listener.onError(new ANError(e.toString())));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        write(response);
                        mainThread.post(listener::onDownloadComplete);
                    } catch (IOException e) {
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void write(Response response) throws IOException {
            long total = response.body().contentLength();
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(builder.file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    if (progressListener != null) {
                        final long bytes = read;
                        // Reports the size of each chunk, whereas the library's bytesDownloaded is
                        // the running total.
                        mainThread.post(() -> progressListener.onProgress(bytes, total));
                    }
                }
            }
        }
    }
}
