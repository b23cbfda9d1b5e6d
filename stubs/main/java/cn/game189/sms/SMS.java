/*
 * Stand-in for the China Telecom SMS payment SDK (cn.game189.sms), whose jar cannot be had here.
 * Only the member the game calls exists. It sends no SMS and answers unpaid: a() returns false and
 * reports failure through the callback. Only a test's own call to setPaid(true) makes it report
 * success instead.
 */
package cn.game189.sms;

import android.app.Activity;

public final class SMS {
	private static boolean paid;

	private SMS() {
	}

	/** For tests only: makes later purchases succeed (true) or fail (false, the default). */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Asks for the fee feeCode named feeName. Returns true only when the fee was paid before the
	 * call; this stand-in never has such a fee, so it returns false and reports the outcome of the
	 * purchase through the callback: f.a() on success, f.b() on failure.
	 */
	public static boolean a(String feeName, Activity activity, f callback, String feeCode, String tip, String okInfo) {
		if (paid) {
			callback.a();
		} else {
			callback.b();
		}
		return false;
	}
}
