// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth is not served): a signed-in account and
// the server auth code asked for with it. The stand-in sign-in service never makes one.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
