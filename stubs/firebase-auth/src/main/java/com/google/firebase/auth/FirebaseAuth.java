// Stand-in for FirebaseAuth (com.google.firebase:firebase-auth), because firebase-auth is not served here.
// A plain local sign-in service: a phone credential signs in when its code is the one PhoneAuthProvider sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.phoneFor(credential.getVerificationId());
        if (phone == null)
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The verification ID used to create the phone auth credential is invalid."));
        if (!PhoneAuthProvider.consume(credential.getVerificationId(), credential.getSmsCode()))
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        final FirebaseUser user = new FirebaseUser(phone);
        return Tasks.forResult(new AuthResult() {
            @Override public FirebaseUser getUser() { return user; }
        });
    }

    public void signOut() {}
}
