/*
 * Carries the channel settings and BillingInfo array that LogoScreen.setState read from Lua, and
 * passes them to ActivationManager.initializeApp when run. LogoScreen posts it with runOnUiThread,
 * so this setup runs on the Android UI thread.
 */
package cn.zaldelor.game.channel;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class PurchaseRunnable implements Runnable
{
private final AndroidApplication app;
private final String appID;
private final String appKey;
private final String areaID;
private final String callBackAction;
private final cn.telvebex.gamebilling.BillingInfo[] billingsArray;
final LogoScreen screen;

PurchaseRunnable(LogoScreen s, AndroidApplication app, String appID, String appKey, String areaID,String cbDun, cn.telvebex.gamebilling.BillingInfo[] billings){
	this.screen=s;
	this.app=app;
	this.appID=appID;
	this.appKey=appKey;
	this.areaID=areaID;
	this.callBackAction=cbDun;
	this.billingsArray=billings;
}

@Override
public final void run(){
	cn.telvebex.activation.ActivationManager.initializeApp(this.app, this.appID, this.appKey, this.areaID, this.callBackAction, this.billingsArray);
}
}
