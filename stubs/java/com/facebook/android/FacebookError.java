/*
 * Stand-in for the Facebook SDK's FacebookError: an error the Facebook server reported.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
