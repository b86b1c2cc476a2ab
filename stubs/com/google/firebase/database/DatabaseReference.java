/*
 * Stand-in for the Firebase Realtime Database client: a path into the one JSON tree that
 * FirebaseDatabase keeps. Values are stored as the client hands them back (Map for a node, Long
 * for whole numbers, Double for other numbers, String, Boolean); null removes a node. Listeners
 * are called later on the main thread, as the client does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Path characters are not checked here, whereas the client throws for keys containing '.',
     * '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, join(path, pathString));
    }

    /**
     * This returns void, whereas the client returns a Task; a value that is not a map, number,
     * string or boolean is stored as the object itself rather than converted or rejected.
     */
    public void setValue(Object value) {
        synchronized (database.root) {
            write(path, value);
        }
    }

    public void removeValue() {
        setValue(null);
    }

    public void updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        synchronized (database.root) {
            for (Map.Entry<String, Object> e : update.entrySet())
                write(join(path, e.getKey()), e.getValue());
        }
        if (listener != null)
            post(new Runnable() {
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object value;
        synchronized (database.root) {
            value = copy(read());
        }
        post(new Runnable() {
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private static String join(String parent, String child) {
        String c = child.replaceAll("^/+|/+$", "");
        return parent.isEmpty() ? c : c.isEmpty() ? parent : parent + "/" + c;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private Object read() {
        Object node = database.root;
        if (path.isEmpty())
            return database.root.isEmpty() ? null : node;
        for (String key : path.split("/")) {
            if (!(node instanceof Map))
                return null;
            node = ((Map) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void write(String at, Object value) {
        Object stored = normalize(value);
        if (at.isEmpty()) {
            database.root.clear();
            // A value written at the root that is not a node is dropped, leaving an empty tree,
            // whereas the client stores it.
            if (stored instanceof Map)
                database.root.putAll((Map<String, Object>) stored);
            return;
        }
        String[] keys = at.split("/");
        Map<String, Object> node = database.root;
        Map<String, Object>[] parents = new Map[keys.length];
        for (int i = 0; i < keys.length - 1; i++) {
            parents[i] = node;
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (stored == null)
                    return;
                next = new HashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (stored == null)
            node.remove(keys[keys.length - 1]);
        else
            node.put(keys[keys.length - 1], stored);
        // The server keeps no empty node.
        for (int i = keys.length - 2; i >= 0 && node.isEmpty(); i--) {
            parents[i].remove(keys[i]);
            node = parents[i];
        }
    }

    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv")))
                return System.currentTimeMillis();
            Map<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null)
                    node.put(String.valueOf(e.getKey()), v);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.007199254740992E15)
                return (long) d;
            return d;
        }
        return value;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map))
            return value;
        Map<String, Object> node = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
            node.put((String) e.getKey(), copy(e.getValue()));
        return node;
    }
}
