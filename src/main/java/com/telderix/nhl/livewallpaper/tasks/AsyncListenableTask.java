/*
 * Lets an AsyncTask hand its result to one attached listener, called from onPostExecute after the
 * base class handling.
 */
package com.telderix.nhl.livewallpaper.tasks;

import android.os.AsyncTask;

public abstract class AsyncListenableTask<Params, Progress, Result>
		extends AsyncTask<Params, Progress, Result> {

	private TaskFinishListener<Result> listener;

	public TaskFinishListener<Result> getListener() {
		return listener;
	}

	public AsyncListenableTask<Params, Progress, Result> setListener(
			TaskFinishListener<Result> pListener) {
		this.listener = pListener;
		// Returning this allows chaining, e.g. task.setListener(l).execute().
		return this;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		// A task without a listener just finishes silently.
		if (listener != null) {
			listener.onFinish(result);
		}
	}

}
