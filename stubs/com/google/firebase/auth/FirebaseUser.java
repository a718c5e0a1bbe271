package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for Firebase Authentication's user (the Firebase service is not reachable here): the
 * uid FirebaseAuth gave the provider account, with the account's name and photo.
 */
public class FirebaseUser {

    private final String mUid;
    private final String mDisplayName;
    private final Uri mPhotoUrl;

    FirebaseUser(String uid, String displayName, Uri photoUrl) {
        mUid = uid;
        mDisplayName = displayName;
        mPhotoUrl = photoUrl;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    /** Always "firebase", as for every Firebase user. */
    public String getProviderId() {
        return "firebase";
    }
}
