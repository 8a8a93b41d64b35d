/*
 * Stand-in for the Facebook SDK's DialogError: a Facebook dialog that could not be shown.
 */
package com.facebook.android;

public class DialogError extends Exception {
}
