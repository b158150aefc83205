// Stand-in for Google sign-in's Auth entry points (play-services-auth is not served): a sign-in service that never
// signs anybody in. Its API's client never connects (ConnectionResult.API_UNAVAILABLE), and every sign-in result
// is unsuccessful.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class Auth {
    private static final Api.ClientKey<SignInClient> CLIENT_KEY_SIGN_IN = new Api.ClientKey<>();

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<>("Auth.GOOGLE_SIGN_IN_API", new SignInClient.Builder(), CLIENT_KEY_SIGN_IN);

    public static final GoogleSignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    /** Nobody is ever signed in: the sign-in intent leads nowhere, a result read from an intent is always
     * unsuccessful and revoking has nothing to revoke. */
    private static final class SignInApi implements GoogleSignInApi {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(GoogleSignInApi.ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }
}

