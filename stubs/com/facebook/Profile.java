package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's profile (Facebook's service is not reachable here): the current
 * user's id and first name. Setting another current profile tells every tracking ProfileTracker on
 * the main looper, as the SDK's broadcast does.
 */
public final class Profile {

    private static Profile sCurrentProfile;
    static final List<ProfileTracker> sTrackers = new ArrayList<>();

    private final String mId;
    private final String mFirstName;

    public Profile(String id, String firstName) {
        mId = id;
        mFirstName = firstName;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = sCurrentProfile;
        if (oldProfile == profile) {
            return;
        }
        sCurrentProfile = profile;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ProfileTracker tracker : new ArrayList<>(sTrackers)) {
                tracker.onCurrentProfileChanged(oldProfile, profile);
            }
        });
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }
}
