package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's access token (Facebook's service is not reachable here): the
 * token string the login screen issued, its expiry, and the current token of the app.
 */
public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final Date mExpires;

    public AccessToken(String token, Date expires) {
        mToken = token;
        mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isExpired() {
        return !new Date().before(mExpires);
    }
}
