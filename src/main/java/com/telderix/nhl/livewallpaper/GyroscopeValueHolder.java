/*
 * Exposes a float array of rotation values for polling.
 */
package com.telderix.nhl.livewallpaper;

public interface GyroscopeValueHolder {
	public float[] getValues();
}
