/*
 * Shows a full-screen panel over a background image with a sound toggle and a close button. All of
 * it is drawn from two animation assets and a texture that the constructor loads and onStop
 * unloads. soundFrame holds the toggle's current frame and is updated together with the sound
 * state on each press. Presses act at once: the toggle pauses or re-enables sound, and the close
 * button or the back key detaches the screen.
 */
package cn.zaldelor.game.battle2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.GameAssetManager;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.anim.SoundManager;

public final class MenuScreen extends ActionNode implements Action
{
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private Texture background;
	private AnimationData menuAnimation;
	private AnimationData systemAnimation;
	/**
	 * Either 7 or 6; it selects both the drawn toggle frame and the polygon used to hit-test it.
	 */
	private int soundFrame;
	
	public MenuScreen()
	{
		this.camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
		this.camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0);
		this.camera.update();
		this.batch = new SpriteBatch();
		
		GameAssetManager assetManager = ScriptGameScreen.getAssetManager();
		this.background = (Texture) assetManager.loadAndGet("data/I_BackGround.png", Texture.class);
		this.menuAnimation = (AnimationData) assetManager.loadAndGet("S_Menu.xani", AnimationData.class);
		this.systemAnimation = (AnimationData) assetManager.loadAndGet("I_System.xani", AnimationData.class);
		
		// frame 7 shows sound on, frame 6 sound off
		if (SoundManager.getInstance().isPlaying()) {
			soundFrame = 7;
		} else {
			soundFrame = 6;
		}
		
		this.menuAnimation.restart(2);
	}
	
	@Override
	public final void update(float elapsedTime)
	{
		this.camera.update();
		
		if (this.menuAnimation != null) this.menuAnimation.update(elapsedTime);

	}

	/**
	 * Acts on press rather than release; the toggle is tested first, and the close button only
	 * when the touch misses the toggle.
	 */
	@Override
	public final boolean onPress(int x, int y)
	{
		Vector3 point = new Vector3(x, y, 0);
		this.camera.unproject(point);

		com.badlogic.gdx.math.Polygon polygon;

		// The toggle's hit area is the polygon of its current frame at the screen center, which is
		// where lateUpdate draws it.
		polygon = menuAnimation.getAttackPolygon(soundFrame, 
				ScriptGameScreen.screenWidth / 2.0F, ScriptGameScreen.screenHeight / 2.0F, 1, 1, false);
		if (polygon != null && polygon.contains(point.x, point.y)) {
			SoundManager soundManager = SoundManager.getInstance();
			if (soundManager.isPlaying()) {
				soundManager.pauseAll();
				soundFrame = 6;
			} else {
				soundManager.enable();
				soundManager.restartTrack(1);
				soundFrame = 7;
			}
		} else {
			// The close button is frame 1 of the system animation, placed 55 units in from the
			// right edge and 45 up, the same spot where it is drawn.
			polygon = systemAnimation.getAttackPolygon(1, 
					ScriptGameScreen.screenWidth - 55, 45, 1, 1, false);
			if (polygon != null && polygon.contains(point.x, point.y)) {
				SoundManager.getInstance().playSound("click.ogg");
				removeFromParent();
			}
		}
		
		return false;
	}

	@Override
	public final void reset()
	{
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public final void lateUpdate(float elapsedTime)
	{
		this.batch.setProjectionMatrix(this.camera.combined);
		this.batch.begin();
		
		this.batch.draw(background, 0, 0, ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
		
		// Frame 3 is drawn horizontally centered at a fixed y of 400, which does not scale with
		// screen height.
		this.menuAnimation.draw(3, this.batch, 
				ScriptGameScreen.screenWidth / 2.0F, 400);
		this.menuAnimation.draw(soundFrame, this.batch, 
				ScriptGameScreen.screenWidth / 2.0F, ScriptGameScreen.screenHeight / 2.0F);
		
		this.systemAnimation.draw(1, this.batch, ScriptGameScreen.screenWidth - 55, 45);

		this.batch.end();
	}

	@Override
	public final boolean onKey(int keycode)
	{
		if (keycode == Input.Keys.BACK) {
			removeFromParent();
		}
		
		return false;
	}

	/**
	 * Releases are ignored because every action here fires in onPress.
	 */
	@Override
	public final boolean onRelease(int x, int y)
	{
		return false;
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		
		GameAssetManager assetManager = ScriptGameScreen.getAssetManager();
		assetManager.unload("data/I_BackGround.png");
		assetManager.unload("S_Menu.xani");
		// Unloads by path the assets loaded in the constructor.
		assetManager.unload("I_System.xani");
		this.batch.dispose();
	}
}
