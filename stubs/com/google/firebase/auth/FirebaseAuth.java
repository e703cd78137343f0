// Stand-in for Firebase Auth's FirebaseAuth (sign-in; no Firebase service here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * There is no Firebase service to sign in to: signInWithCredential fails, and nobody is signed
 * in, unless a test has named the account that signs in with setAccountForSignIn.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser accountForSignIn;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** For tests: the user a credential with an ID token signs in as (null: sign-in fails). */
    public void setAccountForSignIn(FirebaseUser user) {
        accountForSignIn = user;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (accountForSignIn == null || credential.idToken == null) {
            return Tasks.forException(new Exception("Firebase Auth is not available"));
        }
        currentUser = accountForSignIn;
        final FirebaseUser user = currentUser;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
