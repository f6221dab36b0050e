// Stand-in for the Facebook SDK (facebook-core/facebook-login; served, but its AARs bring a resource and
// dependency tree this build does not link). Sign-in answers no account: a login attempt ends in an error.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
