// Stand-in for AuthResult (com.google.firebase:firebase-auth), because firebase-auth is not served here.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
