/*
 * Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), which no
 * registry here serves. Only the member the channel SDK calls.
 */
package com.google.firebase.auth;

import java.util.List;

public abstract class FirebaseUser implements UserInfo {

    /** The sign-in providers linked to this user. */
    public abstract List<? extends UserInfo> getProviderData();
}
