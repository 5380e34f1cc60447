// Stand-in for Firebase Realtime Database (see FirebaseDatabase): a node in memory. Its children
// keep their order; a listener gets every existing child, then each new one, on the main thread,
// until it is removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a tree of nodes in memory and reports each child's value to listeners on the main thread;
 * unlike Firebase, which calls onChildChanged for a changed child and onChildRemoved for null,
 * this stub reports every setValue, null included, as onChildAdded.
 */
public class DatabaseReference {

    private static long lastPushTime;

    private final String key;
    private final DatabaseReference parent;
    private final Map<String, DatabaseReference> children = new LinkedHashMap<>();
    private final List<ChildEventListener> listeners = new ArrayList<>();
    private Object value;

    DatabaseReference(String key) {
        this(key, null);
    }

    private DatabaseReference(String key, DatabaseReference parent) {
        this.key = key;
        this.parent = parent;
    }

    public String getKey() {
        return key;
    }

    public synchronized DatabaseReference child(String childKey) {
        DatabaseReference child = children.get(childKey);
        if (child == null) {
            child = new DatabaseReference(childKey, this);
            children.put(childKey, child);
        }
        return child;
    }

    // A new child whose key sorts after every earlier one
    public DatabaseReference push() {
        long time;
        synchronized (DatabaseReference.class) {
            time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
            lastPushTime = time;
        }
        return child(String.format("-%013d", time));
    }

    public void setValue(Object newValue) {
        value = newValue;
        if (parent != null) {
            parent.childSet(this);
        }
    }

    private synchronized void childSet(DatabaseReference child) {
        for (ChildEventListener listener : listeners) {
            deliver(listener, child);
        }
    }

    public synchronized ChildEventListener addChildEventListener(ChildEventListener listener) {
        listeners.add(listener);
        for (DatabaseReference child : children.values()) {
            if (child.value != null) {
                deliver(listener, child);
            }
        }
        return listener;
    }

    public synchronized void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(ChildEventListener listener, DatabaseReference child) {
        DataSnapshot snapshot = new DataSnapshot(child.value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onChildAdded(snapshot, null));
    }
}
