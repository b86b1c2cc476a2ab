/*
 * Stand-in for the Firebase Realtime Database client: the placeholder that the tree replaces with
 * the write time in milliseconds.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
