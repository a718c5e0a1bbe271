package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's credential (the Firebase service is not reachable here):
 * a provider id and the token that provider issued, which FirebaseAuth reads at sign-in.
 */
public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
