// Stand-in for PRDownloader (com.mindorks.android:prdownloader), because it is not served here.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger ids = new AtomicInteger();
    private final String url, dirPath, fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) { onStartOrResumeListener = l; return this; }

    /**
     * Ignores the listener, unlike PRDownloader, which calls it when a download is paused; nothing
     * here pauses a download.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener l) { return this; }

    /**
     * Ignores the listener, unlike PRDownloader, which calls it when a download is cancelled;
     * nothing here cancels one.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener l) { return this; }

    public DownloadRequest setOnProgressListener(OnProgressListener l) { onProgressListener = l; return this; }

    public int start(final OnDownloadListener listener) {
        int downloadId = ids.incrementAndGet();
        Thread t = new Thread(() -> run(listener), "PRDownloader-" + downloadId);
        t.setDaemon(true);
        t.start();
        return downloadId;
    }

    private void run(final OnDownloadListener listener) {
        File dir = new File(dirPath), file = new File(dir, fileName), temp = new File(dir, fileName + ".temp");
        try {
            if (onStartOrResumeListener != null) main.post(onStartOrResumeListener::onStartOrResume);
            URLConnection c = new URL(url).openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            if (c instanceof HttpURLConnection) {
                HttpURLConnection h = (HttpURLConnection) c;
                h.setInstanceFollowRedirects(true);
                int code = h.getResponseCode();
                if (code >= 400) {
                    final Error e = new Error(h.getResponseMessage());
                    h.disconnect();
                    main.post(() -> listener.onError(e));
                    return;
                }
            }
            final long total = c.getContentLengthLong();
            dir.mkdirs();
            long done = 0, lastPost = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (onProgressListener != null && now - lastPost >= 100) {
                        lastPost = now;
                        final Progress p = new Progress(done, total);
                        main.post(() -> onProgressListener.onProgress(p));
                    }
                }
            }
            if (onProgressListener != null) {
                final Progress p = new Progress(done, total < 0 ? done : total);
                main.post(() -> onProgressListener.onProgress(p));
            }
            if ((file.exists() && !file.delete()) || !temp.renameTo(file)) throw new IOException("can't write " + file);
            main.post(listener::onDownloadComplete);
        } catch (final IOException | RuntimeException e) {
            temp.delete();
            main.post(() -> listener.onError(new Error()));
        }
    }
}
