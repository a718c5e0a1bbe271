package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the Facebook SDK's login manager (Facebook's service is not reachable here).
 * logInWithReadPermissions starts the login screen for result with {@link #REQUEST_CODE}; a test
 * plays the screen's answer with {@link #answerAccount}, {@link #answerCancel} or
 * {@link #answerError} and hands it to onActivityResult, where the registered callback manager
 * passes it here. A login sets the current access token (valid 60 days), then loads the profile
 * on the main looper as the SDK's profile request does, after onSuccess. The token carries the
 * account's claims as base64 JSON: iss, sub, name, picture.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 0xface;
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_ERROR = "error";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            onLoginResult(resultCode, data, callback);
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Test call: forgets the current access token and profile. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            String id = data.getStringExtra(EXTRA_ID);
            String name = data.getStringExtra(EXTRA_NAME);
            new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(new Profile(id, name.split(" ")[0])));
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onCancel();
        }
    }

    /** Test call: the login screen's answer (RESULT_OK) when the user logs in with the account. */
    public static Intent answerAccount(String id, String name, String photo) {
        try {
            JSONObject claims = new JSONObject().put("iss", "facebook.com").put("sub", id).put("name", name).put("picture", photo);
            String token = Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, name).putExtra(EXTRA_TOKEN, token);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test call: the login screen's answer (RESULT_CANCELED) when the user backs out. */
    public static Intent answerCancel() {
        return new Intent();
    }

    /** Test call: the login screen's answer when login fails with the message. */
    public static Intent answerError(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }
}
