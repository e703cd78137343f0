// Stand-in for Firebase Auth's AuthCredential.
package com.google.firebase.auth;

/** A sign-in credential from an identity provider (here: Google's ID token). */
public class AuthCredential {

    AuthCredential() {
    }
}
