package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile tracker (Facebook's service is not reachable here):
 * tracks from construction until stopTracking, and is told each change of the current profile.
 */
public abstract class ProfileTracker {

    public ProfileTracker() {
        Profile.sTrackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        Profile.sTrackers.remove(this);
    }
}
