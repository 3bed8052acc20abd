/*
 * Keeps two static listener lists and fires the auth ones: onLoginSuccess and onLoginError call
 * every registered AuthListener in the order it was added. The lists are static, so listeners stay
 * for the life of the process until removeAuthListener or removeLogoutListener takes them out.
 * Adding the same listener twice makes it called twice.
 */
package com.norlero.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners how a Facebook login ended. Listeners stay registered until
 * they are removed.
 */
public class SessionEvents {

	/**
	 * Copy-on-write lists let a listener add or remove listeners while a loop over them runs,
	 * because each loop walks the snapshot taken when it began.
	 */
	private static final List<AuthListener> authListeners = new CopyOnWriteArrayList<AuthListener>();
	private static final List<LogoutListener> logoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners) {
			listener.onAuthFail(error);
		}
	}
}
