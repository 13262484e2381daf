/*
 * Stand-in for Firebase Authentication's UserInfo (com.google.firebase:firebase-auth), which no
 * registry here serves: one linked sign-in provider of a user. The channel SDK calls none of its
 * members.
 */
package com.google.firebase.auth;

public interface UserInfo {
}
