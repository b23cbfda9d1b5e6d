/*
 * Runs on the Android UI thread to open a menu item's url. http links go to a view intent and tel:
 * numbers go to the dialer; any other url is only logged.
 */
package cn.zaldelor.game.battle2;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class UrlOpener implements Runnable
{
	final MapScreen mapScreen;
	
	private final String url;
	private final AndroidApplication androidApp;
 
	UrlOpener(MapScreen mapScreen, String url, AndroidApplication androidApp) 
	{
		this.mapScreen = mapScreen;
		this.url = url;
		this.androidApp = androidApp;
	}
 
	public final void run() 
	{
		if (this.url.startsWith("http://")) {
			final Uri uri = Uri.parse(this.url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			androidApp.startActivity(intent);
		} 
		else if (this.url.startsWith("tel:")) {
			final Uri uri = Uri.parse(this.url);
			final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			androidApp.startActivity(intent);
		} 
		else {
			Log.w("AppLog", "Not supported " + this.url);
		}
	}
}
