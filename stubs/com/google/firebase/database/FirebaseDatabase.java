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

    // Not Firebase API: whether ".info/connected" is true, which the other Firebase stand-ins
    // take as the phone's connection to Firebase's servers.
    public static boolean isConnected() {
        return Tree.connected();
    }

    // The tree lives only in memory, so there is nothing to persist.
    public void setPersistenceEnabled(boolean enabled) {
    }
}
