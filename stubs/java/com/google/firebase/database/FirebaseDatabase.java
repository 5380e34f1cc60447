// Stand-in for Firebase Realtime Database (firebase-database is not served here): the called
// members only, with the nodes kept in memory in this process.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Map<String, DatabaseReference> nodes = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Paths are flat keys here, where Firebase splits them at slashes.
     */
    public synchronized DatabaseReference getReference(String path) {
        DatabaseReference reference = nodes.get(path);
        if (reference == null) {
            reference = new DatabaseReference(path);
            nodes.put(path, reference);
        }
        return reference;
    }
}
