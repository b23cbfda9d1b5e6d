/*
 * Stand-in for the callback interface of the China Telecom SMS payment SDK (cn.game189.sms); see
 * SMS.java.
 */
package cn.game189.sms;

public interface f {
	/** The purchase succeeded. */
	void a();

	/** The purchase failed. */
	void b();

	/** The player cancelled the purchase. */
	void c();
}
