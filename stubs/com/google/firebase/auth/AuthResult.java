// Stand-in for Firebase Auth's AuthResult.
package com.google.firebase.auth;

/** Outcome of a successful sign-in. */
public interface AuthResult {
    FirebaseUser getUser();
}
