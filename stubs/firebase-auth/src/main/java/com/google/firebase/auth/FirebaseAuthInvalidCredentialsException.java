// Stand-in for FirebaseAuthInvalidCredentialsException (com.google.firebase:firebase-auth), because firebase-auth is not served here.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}
