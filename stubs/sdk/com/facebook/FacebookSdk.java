// Stand-in for the Facebook SDK (sign-in, not rebuilt): present so that code probing for the SDK finds it.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }
}
