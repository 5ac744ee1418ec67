// Stand-in for Google sign-in (a sign-in service, not rebuilt): a silent sign-in is ready at once when the
// device has a Google account, which stands for a cached sign-in; otherwise it is not done.
package com.google.android.gms.auth.api;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            Account account = client.getDeviceAccount();
            return new OptionalPendingResult<GoogleSignInResult>(account != null ? new GoogleSignInResult() : null);
        }
    }
}
