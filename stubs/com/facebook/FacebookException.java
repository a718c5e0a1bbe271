package com.facebook;

/**
 * Stand-in for the Facebook SDK's exception (Facebook's service is not reachable here): a failed
 * login with its message.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
