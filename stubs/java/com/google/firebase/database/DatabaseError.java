// Stand-in for Firebase Realtime Database (see FirebaseDatabase): an error of a listener.
package com.google.firebase.database;

public class DatabaseError {
}
