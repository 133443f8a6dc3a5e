/*
 * Tests how listenable tasks hand their results to a TaskFinishListener on the main looper. Both
 * tests record each callback into a shared results list and check when it fills.
 */
package com.telderix.nhl.livewallpaper.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	/**
	 * JUnit builds a new instance for each test method, so this list starts empty in every test.
	 */
	private final List<Object> results = new ArrayList<Object>();
	private final TaskFinishListener<Object> listener = new TaskFinishListener<Object>() {
		public void onFinish(Object result) {
			results.add(result);
		}
	};

	@Test
	public void the_listener_gets_the_result_after_the_task_ran() throws Exception {
		new AsyncListenableTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return "done";
			}
		}.setListener(listener).execute().get();
		// get() has waited for doInBackground to return, yet the list is still empty, because the
		// result is delivered through the main looper.
		assertEquals(0, results.size());
		// Running the queued main-thread messages makes onFinish fire.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("done"), results);
	}

	@Test
	public void facebook_login_reports_true_at_once_with_a_valid_session() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Facebook facebook = new Facebook("app");
		facebook.authorize(activity, new String[0], Facebook.FORCE_DIALOG_AUTH,
				new Facebook.DialogListener() {
					public void onComplete(android.os.Bundle values) {
					}

					public void onFacebookError(com.facebook.android.FacebookError e) {
					}

					public void onError(com.facebook.android.DialogError e) {
					}

					public void onCancel() {
					}
				});
		new FacebookLoginTask(activity, facebook).setListener(new TaskFinishListener<Boolean>() {
			public void onFinish(Boolean result) {
				results.add(result);
			}
		}).execute();
		// No looper idle comes first, so true must arrive during execute itself.
		assertEquals(List.of(Boolean.TRUE), results);
	}
}
