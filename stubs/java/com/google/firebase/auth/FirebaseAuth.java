/*
 * Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth), which no
 * registry here serves. Only the members the channel SDK calls. Nothing in the app signs in to
 * Firebase, so there is never a current user.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Firebase Auth localises the mails and texts it sends; this stand-in sends none. */
    public void useAppLanguage() {
    }

    /** The signed-in user; null, as nothing signs in. */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
