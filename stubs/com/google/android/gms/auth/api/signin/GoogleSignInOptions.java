package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options (Google Play services are not present here): whether an
 * id token is requested, and for which server client id.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static final class Builder {

        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        /** The e-mail address is not part of what the sign-in screen returns here. */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId);
        }
    }
}
