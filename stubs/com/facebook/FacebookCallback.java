package com.facebook;

/**
 * Stand-in for the Facebook SDK's callback (Facebook's service is not reachable here): how a
 * login ends.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
