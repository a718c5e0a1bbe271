package lansavan.cd.sdk.firestore.dao;

import com.google.firebase.auth.FirebaseUser;

/**
 * Interface to receive the end of a login
 */
public interface OnLoginListener {
    /**
     * Receives the signed-in user, or null when the login did not succeed, with the last failure
     * reason.
     */
    void onLogin(FirebaseUser user, String reason);
}
