// Stand-in for Google sign-in (a sign-in service, not rebuilt): the result of a sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
}
