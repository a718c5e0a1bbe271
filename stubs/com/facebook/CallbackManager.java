package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Stand-in for the Facebook SDK's callback manager (Facebook's service is not reachable here):
 * hands an activity result to the callback registered for its request code.
 */
public interface CallbackManager {

    /** True when a callback was registered for the request code and took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
