// Stand-in for Firebase Auth's FirebaseAuth: signs in a phone credential whose code is the one sent; each phone number keeps one user id.
// Without a connection (the database stand-in's ".info/connected" false) sign-in fails with a network error.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.database.FirebaseDatabase;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // phone number -> user id
    private final Map<String, String> uids = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (!FirebaseDatabase.isConnected()) {
            // A plain FirebaseException here, where Firebase reports a FirebaseNetworkException,
            // its subclass.
            return Tasks.forException(new FirebaseException("A network error (such as timeout, interrupted connection or unreachable host) has occurred."));
        }
        String phoneNumber = PhoneAuthProvider.phoneNumberOf(credential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        String uid = uids.computeIfAbsent(phoneNumber, number -> UUID.randomUUID().toString().replace("-", ""));
        currentUser = new FirebaseUser(uid);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
