/*
 * Stand-in for the Firebase Realtime Database client: the value read at one path, null where no
 * node is.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
