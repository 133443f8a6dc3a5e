/*
 * Callback that receives a finished task's result, typed by its Result.
 */
package com.telderix.nhl.livewallpaper.tasks;

public interface TaskFinishListener<T> {

	public void onFinish(T result);
}
