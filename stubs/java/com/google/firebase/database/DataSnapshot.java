// Stand-in for Firebase Realtime Database (see FirebaseDatabase): the value of a node.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * A value of another type gives null here, where Firebase converts it or throws.
     */
    public <T> T getValue(Class<T> valueType) {
        return valueType.isInstance(value) ? valueType.cast(value) : null;
    }
}
