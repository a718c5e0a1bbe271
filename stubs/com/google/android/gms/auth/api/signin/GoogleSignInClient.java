package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google Sign-In's client (Google Play services are not present here): builds the
 * intent of the account picker screen, carrying the server client id an id token is asked for.
 */
public class GoogleSignInClient {

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage("com.google.android.gms");
        if (mOptions.serverClientId != null) {
            intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.serverClientId);
        }
        return intent;
    }
}
