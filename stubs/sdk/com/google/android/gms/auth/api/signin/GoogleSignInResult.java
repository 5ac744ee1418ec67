// Stand-in for Google sign-in (a sign-in service, not rebuilt): the account a sign-in gave.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInResult {
    private final Account account;

    public GoogleSignInResult(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
