package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication (the Firebase service is not reachable here): an in-memory
 * user table that gives each provider account one uid at its first sign-in and keeps it, and the
 * signed-in user. A credential's token carries the provider account's claims (base64 JSON with
 * iss, sub, name, picture), which this stand-in reads where the service would verify them.
 * Sign-in completes on the main looper.
 */
public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    /** uid of each provider account ("provider:sub") that has signed in. */
    private final Map<String, String> mUids = new HashMap<>();
    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject claims = readClaims(credential.token);
            if (claims == null || !credential.provider.equals(claims.optString("iss")) || claims.optString("sub").isEmpty()) {
                source.setException(new Exception("The supplied auth credential is malformed or has expired."));
                return;
            }
            String account = credential.provider + ":" + claims.optString("sub");
            String uid = mUids.get(account);
            if (uid == null) {
                uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
                mUids.put(account, uid);
            }
            String picture = claims.optString("picture", null);
            mCurrentUser = new FirebaseUser(uid, claims.optString("name", null), picture == null ? null : Uri.parse(picture));
            source.setResult(new AuthResult());
        });
        return source.getTask();
    }

    private static JSONObject readClaims(String token) {
        if (token == null) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.decode(token, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
