/*
 * Abstract BroadcastReceiver base with no members; subclasses must supply onReceive.
 */
package cn.telvebex.telephony.receiver;

import android.content.BroadcastReceiver;

public abstract class SmsReceiver extends BroadcastReceiver
{
}
