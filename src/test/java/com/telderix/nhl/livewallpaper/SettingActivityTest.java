/*
 * Exercises SettingActivity under Robolectric through its views, dialogs, toasts and log lines.
 * The tests check which settings each unlock opens, what gets saved to the wallpaper preferences,
 * and how purchases, the offer and the like are recorded. Every test drives the main looper by
 * hand, idling after each click or button press so posted work lands before the asserts. After
 * each test, unpay resets the paid flag and the fan gate.
 */
package com.telderix.nhl.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final UnlockManager unlocks = new UnlockManager(context);
	/**
	 * The same preferences file the settings screen writes and the wallpaper reads.
	 */
	private final SharedPreferences preferences = WallpaperTest.preferences();

	// The fan check is answered here in place of the network: "false", or "true" once a test's
	// gate opens.
	static volatile CountDownLatch fanGate;

	static {
		// URL.setURLStreamHandlerFactory may be called only once per JVM, which is why it sits in
		// a static block. Returning null for any protocol but https leaves the JDK's own handlers
		// in place.
		URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
			public URLStreamHandler createURLStreamHandler(String protocol) {
				return !protocol.equals("https") ? null : new URLStreamHandler() {
					protected URLConnection openConnection(URL url) {
						return new URLConnection(url) {
							public void connect() {
							}

							public InputStream getInputStream() throws IOException {
								CountDownLatch gate = fanGate;
								try {
									// With a gate set, the read blocks on the calling background
									// thread until the test counts it down, failing as an
									// IOException after five seconds. With no gate, it answers at
									// once.
									if (gate != null && !gate.await(5, TimeUnit.SECONDS)) {
										throw new IOException("gate still shut");
									}
								} catch (InterruptedException e) {
									throw new IOException(e);
								}
								return new ByteArrayInputStream(
										String.valueOf(gate != null).getBytes());
							}
						};
					}
				};
			}
		});
	}

	@After
	public void unpay() {
		// The paid flag is held statically by MarketBillingService and outlives the test, so it is
		// cleared here to keep later tests unpaid.
		MarketBillingService.setPaid("unlock_all", false);
		fanGate = null;
	}

	/** Idles the UI thread until the fan check's outcome has been shown there. */
	static void fanChecked() throws InterruptedException {
		// Polls up to 500 times, 10 ms apart (about five seconds), because the check's result
		// reaches the UI thread only once it is posted back. Any toast ends the wait, so one shown
		// earlier in the same test would end it at once.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	static void idle() {
		// Runs every task already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SettingActivity start() {
		// setup() carries the activity through create, start, resume and becoming visible before
		// the looper is idled.
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		idle();
		return activity;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		idle();
		// The last alert dialog created, whether or not it is still showing; callers check
		// isShowing themselves.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static boolean logged(String message) {
		// Only messages logged under the tag "SettingActivity" that match the whole text count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SettingActivity")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int fxIcon(Activity activity) {
		// The resource the fx icon was created from, which tells the lock drawable apart from the
		// fx drawable.
		return shadowOf(((ImageView) activity.findViewById(R.id.fx)).getDrawable())
				.getCreatedFromResId();
	}

	@Test
	public void select_wallpaper_opens_the_live_wallpaper_chooser() {
		SettingActivity activity = start();
		click(activity, R.id.select);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void a_premium_user_saves_all_fx_flags_and_the_axis_row_follows_spin() {
		// Unlocked before start so the activity reads the unlock during setup.
		unlocks.unlockAll();
		SettingActivity activity = start();
		assertFalse(shown(activity, R.id.axis));
		click(activity, R.id.spin);
		assertTrue(shown(activity, R.id.axis));
		click(activity, R.id.x_angle);
		assertTrue(preferences.getBoolean("spin", false));
		assertTrue(preferences.getBoolean("x_angle", false));
		// The recover key exists after the spin and axis clicks, although its own box was never
		// clicked.
		assertTrue(preferences.contains("recover"));
		click(activity, R.id.spin);
		assertFalse(shown(activity, R.id.axis));
		assertFalse(preferences.getBoolean("spin", true));
	}

	@Test
	public void a_locked_fx_box_is_unticked_again_and_the_premium_dialog_offers_buy() {
		SettingActivity activity = start();
		click(activity, R.id.gyro);
		// For a free user the click is undone, and nothing is written under gyro.
		assertFalse(((CheckBox) activity.findViewById(R.id.gyro)).isChecked());
		assertFalse(preferences.contains("gyro"));
		AlertDialog dialog = dialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("FX settings"));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// The market stand-in answers that the user cancelled an unpaid purchase.
		assertTrue(logged("unlock_all - dismissed purchase dialog"));
		assertFalse(unlocks.hasUnlockedAll());

		click(activity, R.id.gyro);
		// The negative button dismisses the dialog, and dialog() then returns that same dismissed
		// dialog.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void the_team_picker_opens_after_the_offer_and_saves_each_tick() {
		SettingActivity activity = start();
		click(activity, R.id.leadbolt);
		// The offer network stand-in has no offer to show and reports a failure.
		assertTrue(logged("failed"));
		// Called directly to deliver the completion callback the offer network would send.
		activity.onAdCompleted();
		assertTrue(unlocks.hasCompletedOffer());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you!"));

		click(activity, R.id.team_names);
		ShadowAlertDialog picker = shadowOf(dialog());
		assertEquals("Teams", picker.getTitle());
		// Item 1 maps to the key "Harbour Hawks"; clicking it a second time clears the tick again.
		assertEquals(3, picker.getItems().length);
		picker.clickOnItem(1);
		assertTrue(preferences.getBoolean("Harbour Hawks", false));
		picker.clickOnItem(1);
		assertFalse(preferences.getBoolean("Harbour Hawks", true));

		// A fresh start reads the completed offer and hides the offer row.
		assertFalse(shown(start(), R.id.leadbolt));
	}

	@Test
	public void a_locked_team_click_offers_the_offer_and_then_reminds_of_it() {
		SettingActivity activity = start();
		click(activity, R.id.team_names);
		AlertDialog dialog = dialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("You must complete offer"));
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
		// The neutral button records "tried", which turns the next locked click into the reminder
		// checked below.
		assertTrue(preferences.getBoolean("tried", false));
		assertTrue(logged("failed"));

		click(activity, R.id.team_names);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Did you already"));
	}

	@Test
	public void the_background_picker_opens_after_a_like() {
		unlocks.like();
		SettingActivity activity = start();
		// Once liked, the like row is not shown.
		assertFalse(shown(activity, R.id.like));
		click(activity, R.id.bg_names);
		ShadowAlertDialog picker = shadowOf(dialog());
		assertEquals("Backgrounds", picker.getTitle());
		picker.clickOnItem(1);
		assertTrue(preferences.getBoolean("Night Arena", false));
	}

	@Test
	public void a_locked_background_click_offers_like_and_share_which_checks_the_like()
			throws Exception {
		SettingActivity activity = start();
		click(activity, R.id.bg_names);
		// The neutral button starts the like-and-share flow, which runs the fan check in the
		// background.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		fanChecked();
		// Signed in, but the fan check answers false, so the like stays unverified.
		assertEquals("It looks liek something went wrong.. Try again!",
				ShadowToast.getTextOfLatestToast());
		assertFalse(unlocks.hasLiked());
	}

	@Test
	public void the_like_row_opens_the_page_then_verifies_and_starts_over_unverified()
			throws Exception {
		SettingActivity activity = start();
		TextView text = (TextView) activity.findViewById(R.id.like_text);
		click(activity, R.id.like);
		// The first click opens the page and switches the row to verify; the second click runs the
		// check.
		assertEquals(activity.getString(R.string.verify), text.getText().toString());
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));

		click(activity, R.id.like);
		fanChecked();
		// A failed check puts the text back to like, so the next click opens the page again
		// instead of checking.
		assertEquals(activity.getString(R.string.like), text.getText().toString());
		assertEquals("It looks liek something went wrong.. Try again!",
				ShadowToast.getTextOfLatestToast());
		assertTrue(shown(activity, R.id.like));
		click(activity, R.id.like);
		assertEquals(activity.getString(R.string.verify), text.getText().toString());
	}

	@Test
	public void a_fan_is_checked_off_the_ui_thread_then_thanked_and_the_row_hides()
			throws Exception {
		// Set before start so the check's read blocks until countDown below releases it.
		fanGate = new CountDownLatch(1);
		SettingActivity activity = start();
		click(activity, R.id.like);
		click(activity, R.id.like);
		// The screen is back in hand while the fan check still waits on the network.
		assertFalse(unlocks.hasLiked());
		fanGate.countDown();
		// Counted down only after the assert, so the assert sees the state while the check is
		// still waiting.
		fanChecked();
		assertTrue(unlocks.hasLiked());
		assertEquals(activity.getString(R.string.thanks_for_like),
				ShadowToast.getTextOfLatestToast());
		assertFalse(shown(activity, R.id.like));
	}

	@Test
	public void buying_premium_unlocks_everything() {
		SettingActivity activity = start();
		assertTrue(shown(activity, R.id.adView));
		assertEquals(R.drawable.lock, fxIcon(activity));
		// Paid before clicking play, so the purchase goes through. BillingService then reports
		// RESULT_OK and a PURCHASED state, and ResponseHandler stores unlock_all in the purchase
		// database.
		MarketBillingService.setPaid("unlock_all", true);
		click(activity, R.id.play);
		assertTrue(unlocks.hasUnlockedAll());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for your support!"));
		assertFalse(shown(activity, R.id.adView));
		assertEquals(R.drawable.fx, fxIcon(activity));

		// A fresh start reads the unlock and hides the buy button.
		assertFalse(shown(start(), R.id.play));
	}

	@Test
	public void a_purchase_recorded_in_the_database_unlocks_at_the_next_start() {
		SettingActivity activity = start();
		MarketBillingService.setPaid("unlock_all", true);
		click(activity, R.id.play);
		MarketBillingService.setPaid("unlock_all", false);
		// The unlock itself is forgotten; the purchase database still holds unlock_all.
		context.getSharedPreferences("UNLOCK_PREFERENCES", Context.MODE_PRIVATE).edit().clear()
				.commit();
		// The fresh start finds unlock_all in the purchase database and sets the unlock again.
		activity = start();
		assertTrue(unlocks.hasUnlockedAll());
		assertEquals(R.drawable.fx, fxIcon(activity));
		assertFalse(shown(activity, R.id.play));
	}

	@Test
	public void a_restore_is_asked_for_until_one_was_answered_ok() {
		SettingActivity activity = start();
		// The first start asks for a restore and, once it is answered OK, marks db_initialized in
		// the activity's own preferences.
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized",
				false));
		// Paid since: no second restore is asked for, so nothing new is found.
		MarketBillingService.setPaid("unlock_all", true);
		start();
		assertFalse(unlocks.hasUnlockedAll());

		// Clearing db_initialized makes the next start ask for a restore again, and this time it
		// finds the paid item.
		activity.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
		start();
		assertTrue(unlocks.hasUnlockedAll());
	}

	@Test
	public void the_banner_shows_keywords_to_free_users_and_is_gone_for_premium() {
		TextView banner = (TextView) start().findViewById(R.id.adView);
		// For a free user the banner is a text view listing keywords.
		assertTrue(banner.getText().toString().contains("ice hockey"));
		unlocks.unlockAll();
		assertFalse(shown(start(), R.id.adView));
	}

	@Test
	public void the_back_key_leaves_when_no_offer_shows() {
		SettingActivity activity = start();
		// A full press, down then up, since Activity handles the back key on release.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
