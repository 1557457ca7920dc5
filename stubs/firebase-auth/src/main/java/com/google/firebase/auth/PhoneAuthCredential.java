// Stand-in for PhoneAuthCredential (com.google.firebase:firebase-auth), because firebase-auth is not served here.
package com.google.firebase.auth;

/**
 * Holds a verification id and SMS code; Firebase's class extends AuthCredential, this one doesn't.
 */
public class PhoneAuthCredential {
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getVerificationId() { return verificationId; }

    public String getSmsCode() { return smsCode; }

    @Override public String toString() { return "PhoneAuthCredential{" + verificationId + "}"; }
}
