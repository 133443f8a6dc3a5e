/*
 * Stand-in for the Facebook SDK's dialog error; the sign-in stand-in never raises it.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
