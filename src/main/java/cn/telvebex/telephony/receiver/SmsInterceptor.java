package cn.telvebex.telephony.receiver;

import android.content.BroadcastReceiver;

/**
 * 拦截接收短信
 */
public abstract class SmsInterceptor extends BroadcastReceiver
{
}
