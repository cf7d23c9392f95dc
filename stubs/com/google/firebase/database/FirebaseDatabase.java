// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-process tree shared by the whole JVM.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Tree.split(""));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Tree.split(path));
    }

    // The tree lives only in memory, so there is nothing to persist.
    public void setPersistenceEnabled(boolean enabled) {
    }
}
