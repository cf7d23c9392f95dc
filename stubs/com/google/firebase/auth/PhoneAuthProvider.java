// Stand-in for Firebase Auth's PhoneAuthProvider: verifyPhoneNumber "sends" a generated 6-digit code, kept where a test reads it as the phone would get the SMS.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.firebase.FirebaseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Random random = new Random();
    // verification id -> {phone number, code}
    private static final Map<String, String[]> sentCodes = new HashMap<>();
    private static String lastSentCode;

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** The code of the latest verifyPhoneNumber (what the phone received by SMS), or null. */
    public static synchronized String getLastSentCode() {
        return lastSentCode;
    }

    /** Each call sends a new code; onCodeSent follows on the main looper. The timeout and activity are not used. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
            OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1_000_000));
        synchronized (PhoneAuthProvider.class) {
            sentCodes.put(verificationId, new String[] {phoneNumber, code});
            lastSentCode = code;
        }
        // Only onCodeSent is ever called here; Firebase can also report onVerificationCompleted or
        // onVerificationFailed.
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number the credential's code was sent to, or null when the code is not the one sent. */
    static synchronized String phoneNumberOf(PhoneAuthCredential credential) {
        String[] sent = sentCodes.get(credential.getVerificationId());
        return sent != null && sent[1].equals(credential.getSmsCode()) ? sent[0] : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
