package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account (Google Play services are not present here): the id token
 * the sign-in screen issued for the picked account, null when none was requested.
 */
public class GoogleSignInAccount {

    private final String mIdToken;

    GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
