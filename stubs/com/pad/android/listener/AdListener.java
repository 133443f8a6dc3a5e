/*
 * Stand-in for the offer network SDK's listener: the callbacks its ad controller makes.
 */
package com.pad.android.listener;

public interface AdListener {
	void onAdAlreadyCompleted();

	void onAdClicked();

	void onAdClosed();

	void onAdCompleted();

	void onAdFailed();

	void onAdHidden();

	void onAdLoaded();

	void onAdPaused();

	void onAdProgress();

	void onAdResumed();
}
