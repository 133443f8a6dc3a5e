/*
 * Stand-in for the Facebook SDK's sign-in, for a service this machine can't reach. Signing in
 * succeeds at once with a session token of its own; a Graph API request fails as an offline call
 * does.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
	}

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		return false;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		throw new IOException("No Graph API to reach for " + httpMethod + " " + graphPath);
	}
}
