/*
 * Builds and shows an Android alert dialog whose message and two button labels come from
 * ScriptGameScreen constants. It runs as a Runnable that MapScreen posts to the UI thread. The
 * positive button's listener sets the screen's confirmed flag, and the negative button's listener
 * does nothing.
 */
package cn.zaldelor.game.battle2;

import android.app.AlertDialog;

import com.badlogic.gdx.backends.android.AndroidApplication;

import cn.zaldelor.anim.ScriptGameScreen;

final class ConfirmDialog implements Runnable
{
	/**
	 * Package-visible so the button listeners can reach the screen whose flag they set.
	 */
	final MapScreen mapScreen;
	
	private final AndroidApplication androidApp;
 
	ConfirmDialog(MapScreen mapScreen, AndroidApplication androidApp) 
	{
		this.mapScreen = mapScreen;
		this.androidApp = androidApp;
	}
 
	public final void run() 
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(androidApp);
        builder.setMessage(ScriptGameScreen.getConstant(4));
        
        builder.setPositiveButton(ScriptGameScreen.getConstant(6), 
        		new ConfirmYesListener(this));
        
        builder.setNegativeButton(ScriptGameScreen.getConstant(7), 
        		new ConfirmNoListener(this));
        
        builder.show();
	}
}
