// Stand-in for PhoneAuthProvider (com.google.firebase:firebase-auth), because firebase-auth is not served here.
// verifyPhoneNumber "sends" a fresh 6-digit code (no SMS leaves the host): the code is kept per verification id and
// can be read with getLastSentCode(), as a test or the start command reads an SMS. Callbacks run on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.firebase.FirebaseException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final Map<String, String[]> sent = new HashMap<>(); // verification id -> {phone number, code}
    private static final SecureRandom random = new SecureRandom();
    private static String lastSentCode, lastSentPhoneNumber;

    public static PhoneAuthProvider getInstance() { return instance; }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            final FirebaseException e = new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect.");
            main.post(() -> callbacks.onVerificationFailed(e));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (sent) {
            sent.put(verificationId, new String[]{phoneNumber, code});
            lastSentCode = code;
            lastSentPhoneNumber = phoneNumber;
        }
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken(phoneNumber)));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The code most recently "sent" by SMS, as the phone would receive it. */
    public static String getLastSentCode() { synchronized (sent) { return lastSentCode; } }

    public static String getLastSentPhoneNumber() { synchronized (sent) { return lastSentPhoneNumber; } }

    static String phoneFor(String verificationId) {
        synchronized (sent) {
            String[] s = verificationId == null ? null : sent.get(verificationId);
            return s == null ? null : s[0];
        }
    }

    /** True when code is the one sent for verificationId; a used code can't sign in again. */
    static boolean consume(String verificationId, String code) {
        synchronized (sent) {
            String[] s = sent.get(verificationId);
            if (s == null || !s[1].equals(code)) return false;
            sent.remove(verificationId);
            return true;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}
    }

    public static class ForceResendingToken {
        private final String phoneNumber;

        ForceResendingToken(String phoneNumber) { this.phoneNumber = phoneNumber; }

        @Override public String toString() { return "ForceResendingToken{" + phoneNumber + "}"; }
    }
}
