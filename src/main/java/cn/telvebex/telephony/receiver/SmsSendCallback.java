package cn.telvebex.telephony.receiver;

import android.content.BroadcastReceiver;

/**
 * 短信下发回调接口
 */
public abstract class SmsSendCallback extends BroadcastReceiver
{
}
