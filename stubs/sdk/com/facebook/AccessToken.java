// Stand-in for Facebook login (sign-in, not rebuilt): the signed-in user's token. Nothing in the app
// signs in to Facebook, so there is no current token.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    /**
     * Always null here, unlike the Facebook SDK, which gives the signed-in user's token.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
