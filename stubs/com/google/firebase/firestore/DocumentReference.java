/*
 * Stand-in for the Cloud Firestore client: one in-process document. set with merge keeps the
 * fields it is not given, as Firestore does; FieldValue.serverTimestamp() becomes the write time.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (firestore.documents) {
            Map<String, Object> document = firestore.documents.get(path);
            if (document == null || !options.merge)
                document = new HashMap<>();
            // A nested map replaces the whole stored field here, whereas Firestore's merge merges
            // nested fields key by key.
            for (Map.Entry<String, Object> e : data.entrySet())
                document.put(e.getKey(), e.getValue() instanceof FieldValue ? new Date() : e.getValue());
            firestore.documents.put(path, document);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore.documents) {
            Map<String, Object> document = firestore.documents.get(path);
            return Tasks.forResult(new DocumentSnapshot(document == null ? null : new HashMap<>(document)));
        }
    }
}
