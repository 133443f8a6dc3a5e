/*
 * Stand-in for the offer network SDK's ad controller: there is no offer network here, so loading
 * an offer reports a failure and no offer ever shows.
 */
package com.pad.android.iappad;

import android.app.Activity;

import com.pad.android.listener.AdListener;

public class AdController {

	private final AdListener listener;

	public AdController(Activity activity, String sectionId, AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		listener.onAdFailed();
	}

	public void destroyAd() {
	}

	/**
	 * No offer is showing, so the back key is left to the activity.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
