package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's Facebook provider (the Firebase service is not reachable
 * here): wraps a Facebook access token in a credential.
 */
public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
