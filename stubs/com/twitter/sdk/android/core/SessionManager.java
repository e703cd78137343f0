// Stand-in for Twitter Kit's SessionManager.
package com.twitter.sdk.android.core;

/**
 * Holds the signed-in session. Nothing signs in here (there is no Twitter service), so it stays
 * empty unless a test sets one.
 */
public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
