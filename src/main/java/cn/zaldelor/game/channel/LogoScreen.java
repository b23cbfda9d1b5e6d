/*
 * Full-screen node drawn from the S_Logo.xani animation that offers a two-button choice before the
 * game starts (state 0) or on exit (any other state). onPress records which button a touch began
 * on, 1 for left and 2 for right. onRelease acts only when the release lands on that same button,
 * then either advances the phase or leaves. lateUpdate draws the frame and buttons for the current
 * state and phase, showing the selected button pressed. In state 0, setState also reads channel
 * settings from Lua and posts billing setup to the UI thread. Once the phase 1 animation ends,
 * update shows the title and removes the node.
 */
package cn.zaldelor.game.channel;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.anim.SoundManager;
import cn.zaldelor.script.util.DataUtils;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

public final class LogoScreen extends ActionNode implements Action
{
private OrthographicCamera camera;
private SpriteBatch batch;
private AnimationData animation;
// 0: shown when the game starts, otherwise shown when it exits
private int state;
/**
 * 0 is the first choice; 1 is the start animation in state 0, or the second button pair otherwise.
 */
private int phase;
/**
 * 1 left, 2 right: the button a touch began on; it is 0 after setState and -1 after an unmatched
 * release.
 */
private int selection;
/**
 * Each pair is {normal, pressed}: index 0 is also the hit polygon, and index 1 is drawn while that
 * button is selected.
 */
private static final int[] leftButtonIds=new int[]{4, 5};
private static final int[] rightButtonIds=new int[]{6, 7};
private static final int[] secondLeftButtonIds=new int[]{8, 9};
private static final int[] secondRightButtonIds=new int[]{10, 11};

public LogoScreen(){
	this.camera=new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
	// Centring the camera at half the screen puts (0,0) at the lower-left, the space shared by
	// touches, polygons and drawing.
	this.camera.position.set(ScriptGameScreen.screenWidth/2, ScriptGameScreen.screenHeight/2, 0);
	this.camera.update();
	this.batch=new SpriteBatch();
	this.animation=(AnimationData)ScriptGameScreen.getAssetManager().loadAndGet("S_Logo.xani", AnimationData.class);
}

@Override
public final void update(float t){
	super.update(t);
	this.camera.update();
	this.animation.update(t);
	// Only the start flow ends by itself: once animation 1 finishes, the title and track 0 start
	// and the node removes itself.
	if(this.state==0&&this.phase==1) if(this.animation.isFinished(1)){
		PalaceWarScreen.getInstance().showTitle();
		SoundManager.getInstance().restartTrack(0);
		removeFromParent();
	}
}

public final void setState(int state){
	this.state=state;
	if(state==0){
		PalaceWarScreen game=PalaceWarScreen.getInstance();
		// Calls the Lua global gameChannel with the channel name and this node; the returned table
		// holds app id, key, area id and callback at 1 to 4, plus a Bills list.
		ConfigNode channelFunction=(ConfigNode)game.getLuaState().getGlobals().get("gameChannel");
		String channel=ChannelManager.getInstance().getChannel();
		ConfigElement channelConfig=(ConfigElement)game.getLuaState().execute(channelFunction, channel, this, null);
		if(com.badlogic.gdx.Gdx.app.getType()==com.badlogic.gdx.Application.ApplicationType.Android){
			AndroidApplication app=(AndroidApplication)com.badlogic.gdx.Gdx.app;
			final String appID=DataUtils.asString(channelConfig.get(1));
			final String appKey=DataUtils.asString(channelConfig.get(2));
			final String areaID=DataUtils.asString(channelConfig.get(3));
			final String callBackAction=DataUtils.asString(channelConfig.get(4));
			ConfigElement billingsElement=(ConfigElement)channelConfig.get("Bills");
			final cn.telvebex.gamebilling.BillingInfo[] billingsArray=new cn.telvebex.gamebilling.BillingInfo[billingsElement.size()];
			// Lua tables are 1-based, so entry i fills slot i-1: three bills fill slots 0, 1 and
			// 2.
			for(int i=1;i<=billingsElement.size();i++){
				ConfigElement billingElement=(ConfigElement)((ConfigElement)billingsElement.get(i)).get("bill");
				String billingID=DataUtils.asString(billingElement.get(1));
				String billingName=DataUtils.asString(billingElement.get(2));
				String code=DataUtils.asString(billingElement.get(3));
				int price=DataUtils.toNumber(billingElement.get(4)).intValue();
				// Bill fields are read as id, name, code, price, but BillingInfo receives the name
				// first.
				billingsArray[i-1]=new cn.telvebex.gamebilling.BillingInfo(billingName, billingID, code, price);
			}
			// On other platforms the config is read but not used.
			app.runOnUiThread(new PurchaseRunnable(this, app, appID, appKey, areaID, callBackAction, billingsArray));
		}
	}
	// Every call, whatever the state, restarts at the first choice with no button selected.
	this.phase=0;
	this.selection=0;
}

@Override
public final boolean onPress(int x, int y){
	Vector3 touch=new Vector3(x, y, 0);
	// Unprojecting turns screen pixels into camera space so they can be tested against the button
	// polygons.
	this.camera.unproject(touch);
	if(this.state==0){
		// In state 0, phase 1 ignores touches while the start animation runs.
		if(this.phase==0){
			com.badlogic.gdx.math.Polygon leftButton=this.animation.getAttackPolygon(leftButtonIds[0], 0, 0, 1, 1, false);
			if(leftButton!=null&&leftButton.contains(touch.x, touch.y)){
				this.selection=1;
				// Returning here gives the left button priority where both polygons contain the
				// touch.
				return false;
			}
			com.badlogic.gdx.math.Polygon rightButton=this.animation.getAttackPolygon(rightButtonIds[0], ScriptGameScreen.screenWidth, 0, 1, 1, false);
			if(rightButton!=null&&rightButton.contains(touch.x, touch.y)) this.selection=2;
		}
	}
	else if(this.phase==0){
		com.badlogic.gdx.math.Polygon leftButton=this.animation.getAttackPolygon(leftButtonIds[0], 0, 0, 1, 1, false);
		if(leftButton!=null&&leftButton.contains(touch.x, touch.y)){
			this.selection=1;
			return false;
		}
		com.badlogic.gdx.math.Polygon rightButton=this.animation.getAttackPolygon(rightButtonIds[0], ScriptGameScreen.screenWidth, 0, 1, 1, false);
		if(rightButton!=null&&rightButton.contains(touch.x, touch.y)) this.selection=2;
	}
	else{
		com.badlogic.gdx.math.Polygon leftButton=this.animation.getAttackPolygon(secondLeftButtonIds[0], 0, 0, 1, 1, false);
		if(leftButton!=null&&leftButton.contains(touch.x, touch.y)){
			this.selection=1;
			return false;
		}
		com.badlogic.gdx.math.Polygon rightButton=this.animation.getAttackPolygon(secondRightButtonIds[0], ScriptGameScreen.screenWidth, 0, 1, 1, false);
		if(rightButton!=null&&rightButton.contains(touch.x, touch.y)) this.selection=2;
	}
	return false;
}

@Override
public final void reset(){
	com.badlogic.gdx.Gdx.input.setInputProcessor(this);
	com.badlogic.gdx.Gdx.input.setCatchBackKey(true);
}

@Override
public final void lateUpdate(float t){
	com.badlogic.gdx.Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);
	super.lateUpdate(t);
	this.batch.setProjectionMatrix(this.camera.combined);
	this.batch.begin();
	if(this.state==0){
		if(this.phase==0){
			// Frame 0 is centred and the buttons are anchored at the lower corners, matching the
			// polygon positions used in onPress.
			this.animation.draw(0, this.batch, ScriptGameScreen.screenWidth/2, ScriptGameScreen.screenHeight/2);
			this.animation.draw(leftButtonIds[this.selection==1?1:0], this.batch, 0, 0);
			this.animation.draw(rightButtonIds[this.selection==2?1:0], this.batch, ScriptGameScreen.screenWidth, 0);
		}
		else this.animation.draw(1, this.batch, ScriptGameScreen.screenWidth/2, ScriptGameScreen.screenHeight/2);
	}
	else if(this.phase==0){
		this.animation.draw(2, this.batch, ScriptGameScreen.screenWidth/2, ScriptGameScreen.screenHeight/2);
		this.animation.draw(leftButtonIds[this.selection==1?1:0], this.batch, 0, 0);
		this.animation.draw(rightButtonIds[this.selection==2?1:0], this.batch, ScriptGameScreen.screenWidth, 0);
	}
	else{
		this.animation.draw(3, this.batch, ScriptGameScreen.screenWidth/2, ScriptGameScreen.screenHeight/2);
		this.animation.draw(secondLeftButtonIds[this.selection==1?1:0], this.batch, 0, 0);
		this.animation.draw(secondRightButtonIds[this.selection==2?1:0], this.batch, ScriptGameScreen.screenWidth, 0);
	}
	this.batch.end();
}

@Override
public final boolean onKey(int id){
	// Claiming every key keeps the back key, caught in reset, from leaving the app.
	return true;
}

@Override
public final boolean onRelease(int x, int y){
	Vector3 touch=new Vector3(x, y, 0);
	this.camera.unproject(touch);
	// A button acts only if the release lands on the button the press began on. For example, press
	// left and release right: the selection==2 check fails, so nothing happens.
	if(this.state==0){
		if(this.phase==0){
			com.badlogic.gdx.math.Polygon leftButton=this.animation.getAttackPolygon(leftButtonIds[0], 0, 0, 1, 1, false);
			if(leftButton!=null&&leftButton.contains(touch.x, touch.y)){
				if(this.selection==1){
					// Left enables sound and plays a cue before the start animation; right starts
					// the same animation silently.
					stopAll();
					SoundManager sound=SoundManager.getInstance();
					sound.enable();
					sound.playSound("cm.mp3");
					this.animation.restart(1);
					this.phase=1;
				}
				return false;
			}
			com.badlogic.gdx.math.Polygon rightButton=this.animation.getAttackPolygon(rightButtonIds[0], ScriptGameScreen.screenWidth, 0, 1, 1, false);
			if(rightButton!=null&&rightButton.contains(touch.x, touch.y)){
				if(this.selection==2){
					stopAll();
					this.animation.restart(1);
					this.phase=1;
				}
				return false;
			}
		}
	}
	else if(this.phase==0){
		com.badlogic.gdx.math.Polygon leftButton=this.animation.getAttackPolygon(leftButtonIds[0], 0, 0, 1, 1, false);
		if(leftButton!=null&&leftButton.contains(touch.x, touch.y)){
			if(this.selection==1){
				// Left in exit phase 0 moves to the second button pair, and disposes sound only if
				// something is playing.
				this.phase=1;
				this.selection=-1;
				SoundManager sound=SoundManager.getInstance();
				if(sound.isPlaying()) sound.disposeAll();
				else return false;
			}
			return false;
		}
		com.badlogic.gdx.math.Polygon rightButton=this.animation.getAttackPolygon(rightButtonIds[0], ScriptGameScreen.screenWidth, 0, 1, 1, false);
		if(rightButton!=null&&rightButton.contains(touch.x, touch.y)){
			// Right just removes this node, without exiting.
			if(this.selection==2) removeFromParent();
			return false;
		}
	}
	else{
		com.badlogic.gdx.math.Polygon leftButton=this.animation.getAttackPolygon(secondLeftButtonIds[0], 0, 0, 1, 1, false);
		if(leftButton!=null&&leftButton.contains(touch.x, touch.y)){
			if(this.selection==1){
				// Left in the second phase opens a web page on Android before exiting; right exits
				// directly.
				if(com.badlogic.gdx.Gdx.app.getType()==com.badlogic.gdx.Application.ApplicationType.Android) cn.telvebex.activation.ActivationManager.openBrowser((AndroidApplication)com.badlogic.gdx.Gdx.app, "http://game.10086.cn/a/?utm=pl3");
				com.badlogic.gdx.Gdx.app.exit();
			}
			return false;
		}
		com.badlogic.gdx.math.Polygon rightButton=this.animation.getAttackPolygon(secondRightButtonIds[0], ScriptGameScreen.screenWidth, 0, 1, 1, false);
		if(rightButton!=null&&rightButton.contains(touch.x, touch.y)){
			if(this.selection==2) com.badlogic.gdx.Gdx.app.exit();
			return false;
		}
	}
	// Releases off both buttons clear the selection, so neither button stays drawn pressed.
	this.selection=-1;
	return false;
}

@Override
public final void onStop(){
	// Frees the animation asset and the sprite batch created in the constructor.
	ScriptGameScreen.getAssetManager().unload("S_Logo.xani");
	this.batch.dispose();
}
}
