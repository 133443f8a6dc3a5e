package com.telderix.nhl.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers what the user has unlocked: everything by purchase, the team logos by the offer and
 * the backgrounds by a like. Kept apart from LIVEWALLPAPER_PREFERENCES.
 */
public class UnlockManager {

	private static final String PREFERENCE_NAME = "UNLOCK_PREFERENCES";
	private static final String UNLOCKED_ALL = "unlocked_all";
	private static final String COMPLETED_OFFER = "completed_offer";
	private static final String LIKED = "liked";

	private SharedPreferences preferences;

	public UnlockManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public boolean hasUnlockedAll() {
		return preferences.getBoolean(UNLOCKED_ALL, false);
	}

	public void unlockAll() {
		preferences.edit().putBoolean(UNLOCKED_ALL, true).commit();
	}

	public boolean hasCompletedOffer() {
		return preferences.getBoolean(COMPLETED_OFFER, false);
	}

	public void completeOffer() {
		preferences.edit().putBoolean(COMPLETED_OFFER, true).commit();
	}

	public boolean hasLiked() {
		return preferences.getBoolean(LIKED, false);
	}

	public void like() {
		preferences.edit().putBoolean(LIKED, true).commit();
	}
}
