// Stand-in for PRDownloader (com.mindorks.android:prdownloader), because it is not served here.
package com.downloader;

public class Error {
    private final boolean serverError;
    private final int responseCode;
    private final String serverErrorMessage;
    private final Throwable connectionException;

    Error(int responseCode, String serverErrorMessage) {
        this.serverError = true;
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
        this.connectionException = null;
    }

    Error(Throwable connectionException) {
        this.serverError = false;
        this.responseCode = 0;
        this.serverErrorMessage = null;
        this.connectionException = connectionException;
    }

    public boolean isServerError() { return serverError; }

    public boolean isConnectionError() { return !serverError; }

    public int getResponseCode() { return responseCode; }

    public String getServerErrorMessage() { return serverErrorMessage; }

    public Throwable getConnectionException() { return connectionException; }

    @Override public String toString() {
        return serverError ? "Error{server " + responseCode + " " + serverErrorMessage + "}" : "Error{connection " + connectionException + "}";
    }
}
