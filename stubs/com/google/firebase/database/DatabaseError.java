/*
 * Stand-in for the Firebase Realtime Database client: the error a listener may be handed. The
 * in-process tree never fails, so none is made.
 */
package com.google.firebase.database;

public class DatabaseError {
}
