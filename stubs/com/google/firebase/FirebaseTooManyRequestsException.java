// Stand-in for Firebase's FirebaseTooManyRequestsException: a request refused for exceeding its quota.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
