/*
 * Stand-in for the Facebook SDK's error; the sign-in stand-in never raises it.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
