// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Tree.split(pathString));
        return new DatabaseReference(childPath);
    }

    // A new child with a unique, time-ordered key; nothing is written.
    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Tree.write(path, Mapper.toTree(value));
        // Done at once; Firebase's task waits for the server to confirm the write.
        return Tasks.forResult(null);
    }

    // On the root this resets the whole database: all data goes, ".info/connected" is true again,
    // and every listener is detached without being told.
    public Task<Void> removeValue() {
        if (path.isEmpty()) {
            Tree.reset();
        } else {
            Tree.write(path, null);
        }
        return Tasks.forResult(null);
    }
}
