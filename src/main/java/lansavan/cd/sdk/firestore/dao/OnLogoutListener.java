package lansavan.cd.sdk.firestore.dao;

/**
 * Interface to receive the end of a logout
 */
public interface OnLogoutListener {
    /**
     * Receives true when a user was signed out.
     */
    void onLogout(boolean isSuc);
}
