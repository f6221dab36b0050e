// Stand-in for the Facebook SDK (facebook-core/facebook-login; served, but its AARs bring a resource and
// dependency tree this build does not link). Sign-in answers no account: a login attempt ends in an error.
package com.facebook;

/** A signed-in user's token. With no account there is none. */
public final class AccessToken {

    private AccessToken() {
    }
}
