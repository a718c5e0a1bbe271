package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's sign-in result (the Firebase service is not reachable
 * here): marks a completed sign-in, whose user is then FirebaseAuth.getCurrentUser().
 */
public class AuthResult {

    AuthResult() {
    }
}
