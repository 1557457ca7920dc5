// Stand-in for PRDownloader (com.mindorks.android:prdownloader), because it is not served here.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
