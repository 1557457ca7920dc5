// Stand-in for PRDownloader (com.mindorks.android:prdownloader), because it is not served here.
package com.downloader;

public class Error {
    private final String serverErrorMessage;

    Error(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    Error() {
        this.serverErrorMessage = null;
    }

    public String getServerErrorMessage() { return serverErrorMessage; }
}
