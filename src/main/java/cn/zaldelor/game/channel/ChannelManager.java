/*
 * Process-wide singleton holding the current channel name, "General" until setChannel changes it,
 * and routing game start and exit by that name. For the "CM" channel, start and exit both add a
 * LogoScreen to the PalaceWarScreen in state 0 or 1. Other channels show the title with music at
 * start; at exit they ask first on Android, or otherwise save and quit at once. finishPurchase is
 * the static hook the SMS paths call after a payment succeeds.
 */
package cn.zaldelor.game.channel;

import cn.telvebex.ui.GameOpenActivity;
import cn.zaldelor.anim.SoundManager;
import cn.zaldelor.game.battle.Hero;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import com.badlogic.gdx.backends.android.AndroidApplication;

public final class ChannelManager
{
private static final ChannelManager instance=new ChannelManager();
private String channelName;

private ChannelManager(){
	this.channelName="General";
}

public static ChannelManager getInstance(){
	return instance;
}

public final void setChannel(String channel){
	this.channelName=channel;
}

public final String getChannel(){
	return this.channelName;
}

public final void startGame(){
	PalaceWarScreen palace=PalaceWarScreen.getInstance();
	// Exact, case-sensitive match; any other value, including the default, takes the title path
	// below.
	if(this.channelName.equals("CM")){
		LogoScreen logo=new LogoScreen();
		logo.setState(0);
		palace.addChild(logo);
		System.out.println(88);
		return;
	}
	palace.showTitle();
	SoundManager sound=SoundManager.getInstance();
	if(GameOpenActivity.musicEnabled) sound.enable();
	sound.restartTrack(1);
}

public final void exitGame(){
	PalaceWarScreen palace=PalaceWarScreen.getInstance();
	if(this.channelName.equals("CM")){
		LogoScreen logo=new LogoScreen();
		logo.setState(1);
		palace.addChild(logo);
		return;
	}
	// Dialogs must be built on the Android UI thread, so the exit prompt is posted there rather
	// than shown from the render thread.
	if(com.badlogic.gdx.Gdx.app.getType()==com.badlogic.gdx.Application.ApplicationType.Android){
		AndroidApplication app=(AndroidApplication)com.badlogic.gdx.Gdx.app;
		app.runOnUiThread(new ExitDialogTask(this, app, palace));
	}
	else{
		palace.saveState();
		SoundManager.getInstance().disposeAll();
		com.badlogic.gdx.Gdx.app.exit();
	}
}

public static void finishPurchase(int bought){
	PalaceWarScreen s=PalaceWarScreen.getInstance();
	Hero hero=s.getHero();
	switch(bought){
	// Only index 0 has an effect: it deactivates the hero and saves; every other index is ignored.
	case 0:
		hero.deactivate();
		s.saveState();
		break;
	default:
		break;
	}
}
}
