package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google Sign-In (Google Play services are not present here). The account picker is
 * started for result from getSignInIntent; a test plays the screen's answer with
 * {@link #answerAccount}, {@link #answerCancel} or {@link #answerError} and hands it to
 * onActivityResult. getSignedInAccountFromIntent reads that answer as the real one does: the
 * account, or an ApiException with the status code. The id token (issued only when the options
 * asked for one) carries the account's claims as base64 JSON: iss, aud, sub, name, picture.
 */
public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_STATUS = "status";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        if (data.getBooleanExtra(EXTRA_ACCOUNT, false)) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)));
        }
        int status = data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
        return Tasks.forException(new ApiException(new Status(status)));
    }

    /** Test call: the screen's answer when the user picks the account (id, name, photo url). */
    public static Intent answerAccount(Intent signInIntent, String id, String name, String photo) {
        Intent data = new Intent().putExtra(EXTRA_ACCOUNT, true);
        String clientId = signInIntent.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (clientId != null) {
            try {
                JSONObject claims = new JSONObject().put("iss", "google.com").put("aud", clientId)
                        .put("sub", id).put("name", name).put("picture", photo);
                data.putExtra(EXTRA_ID_TOKEN, Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return data;
    }

    /** Test call: the screen's answer when the user backs out. */
    public static Intent answerCancel() {
        return answerError(GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
    }

    /** Test call: the screen's answer when sign-in fails with the status code. */
    public static Intent answerError(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS, statusCode);
    }
}
