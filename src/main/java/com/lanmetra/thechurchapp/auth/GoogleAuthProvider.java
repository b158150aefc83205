/*
 * Logs in through Google sign-in rather than a browser page. openBrowser builds and connects a
 * GoogleApiClient that requests a server auth code. Once connected, the sign-in intent is launched
 * from the AuthActivity with request code 9001, and AuthActivity passes the result back through
 * onResult. A successful result's auth code is exchanged through the inherited requestToken;
 * missing results and connection failures end the login with FINISHED false.
 */
package com.lanmetra.thechurchapp.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.ligonier.R;

public class GoogleAuthProvider extends AuthProvider implements AuthActivity.ActivityResultListener, GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient apiClient = null;

	/**
	 * Does nothing unless the client is connected. The context must be an AuthActivity, because it
	 * is cast to register this as its result listener before the sign-in intent starts.
	 */
	private void startSignIn(Context context) {
		if (apiClient != null && apiClient.isConnected()) {
			Auth.GoogleSignInApi.revokeAccess(apiClient);

			AuthActivity authActivity = (AuthActivity) context;
			authActivity.resultListener = this;

			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
			authActivity.startActivityForResult(signInIntent, 9001);
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		// A result counts as success only when it has a server auth code; that code is posted as
		// "code=<value>" to the token URL.
		if (result == null || !result.isSuccess() || result.getSignInAccount().getServerAuthCode() == null) {
			broadcastFinished(false);
		} else {
			requestToken(String.format("%s=%s", "code", result.getSignInAccount().getServerAuthCode()));
		}
	}

	@Override
	public boolean onResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9001) {
			handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
		}
		// Always returns false, whatever the request code.
		return false;
	}

	@Override
	public void openBrowser(final Context context) {
		AppCompatActivity activity;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		} else {
			activity = null;
		}

		if (activity == null) {
			return;
		}

		if (apiClient != null) {
			if (apiClient.getContext() instanceof AppCompatActivity) {
				apiClient.stopAutoManage((AppCompatActivity) apiClient.getContext());
			}

			apiClient.disconnect();
		}

		GoogleSignInOptions options;
		GoogleSignInOptions.Builder optionsBuilder;

		optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		String webServerClientId = TheChurchApp.getAppContext().getResources().getString(R.string.default_web_client_id);
		optionsBuilder.requestServerAuthCode(webServerClientId);
		options = optionsBuilder.build();

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
		builder.addApi(Auth.GOOGLE_SIGN_IN_API, options);
		// Auto-management ties the client's lifecycle to the activity and sends connection
		// failures to onConnectionFailed.
		builder.enableAutoManage(activity, this);

		apiClient = builder.build();

		// Each callback unregisters itself on its first event, so one connect starts sign-in at
		// most once.
		apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnectionSuspended(int i) {
				apiClient.unregisterConnectionCallbacks(this);
			}

			@Override
			public void onConnected(Bundle bundle) {
				apiClient.unregisterConnectionCallbacks(this);
				startSignIn(context);
			}
		});

		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// error code 13 is only reported as a failure when this provider was selected
		if (connectionResult == null || connectionResult.getErrorCode() != 13 || this.selected) {
			broadcastFinished(false);
		}
	}
}
