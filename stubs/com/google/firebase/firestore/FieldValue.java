/*
 * Stand-in for the Cloud Firestore client: the server timestamp sentinel, filled in at write.
 */
package com.google.firebase.firestore;

public class FieldValue {

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
