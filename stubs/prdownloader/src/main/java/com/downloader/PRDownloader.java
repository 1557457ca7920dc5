// Stand-in for PRDownloader (com.mindorks.android:prdownloader), because it is not served here.
// A real downloader: each request runs over java.net.URL on a worker thread; callbacks run on the main thread.
package com.downloader;

public class PRDownloader {
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
