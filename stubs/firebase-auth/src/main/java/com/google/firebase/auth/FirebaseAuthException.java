// Stand-in for FirebaseAuthException (com.google.firebase:firebase-auth), because firebase-auth is not served here.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(String detailMessage) {
        super(detailMessage);
    }
}
