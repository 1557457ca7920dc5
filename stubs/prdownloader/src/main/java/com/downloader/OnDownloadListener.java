// Stand-in for PRDownloader (com.mindorks.android:prdownloader), because it is not served here.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();
    void onError(Error error);
}
