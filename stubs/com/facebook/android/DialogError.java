/*
 * Stand-in for Facebook's Android SDK, a sign-in and Graph service that this project does not
 * rebuild: the error of a login screen, which the stand-in's sign-in never shows.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
