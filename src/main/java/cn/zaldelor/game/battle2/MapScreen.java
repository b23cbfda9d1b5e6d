/*
 * Draws and drives a menu whose items, animation file and font come from a Lua table that the
 * global gameMenu function builds for the given mode. setup must run before any other method,
 * because it creates the camera, batch and layout they all use. Touches are unprojected to world
 * space and tested against each item's hit area, which is an animation polygon, a sprite rectangle
 * or a text box. A press records the item in selectedIndex, and a release on that same item runs
 * its action. The confirmed flag is written on the Android UI thread by the dialog and read in
 * update, which then rebuilds a fresh mode-0 menu.
 */
package cn.zaldelor.game.battle2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.anim.SoundManager;
import cn.zaldelor.anim.SpriteData;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.script.util.DataUtils;
import cn.zaldelor.game.channel.ChannelManager;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

public final class MapScreen extends ActionNode implements Action
{
	private OrthographicCamera camera;
	private SpriteBatch batch;
	/**
	 * Holds an AnimationData for .xani files or a SpriteData for .xmod files; otherwise it stays
	 * null, and items are then hit-tested and drawn as text labels only.
	 */
	private Object animation;
	/**
	 * Lua table with menu items at indices 1 to size, each read for id, chosed, action, x, y and
	 * item (and url for action 2), plus top-level file and font keys.
	 */
	private ConfigElement layout;
	private BitmapFont font;
	/**
	 * In the code shown, mode 0 restarts track 1 at setup and is the mode rebuilt after
	 * confirmation, while mode 1 lets the back key close the screen.
	 */
	private int mode;
	/**
	 * 1-based index of the pressed item, or 0 when none is pressed; lateUpdate uses it to pick the
	 * highlighted frame and scale, and onRelease uses it to decide whether an action runs.
	 */
	private int selectedIndex;
	/**
	 * Volatile because the dialog's Yes listener sets it on the Android UI thread while update
	 * reads it from the game loop.
	 */
	volatile boolean confirmed;
	
	@Override
	public final void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		camera.update();

		if (animation instanceof AnimationData) {
			((AnimationData) animation).update(elapsedTime);
		}

		// channel-specific actor lookup; the result is not used
		if (ChannelManager.getInstance().getChannel().equals("AUER")
				|| ChannelManager.getInstance().getChannel().equals("GM")) {
			if (PalaceWarScreen.getInstance().getActor(0) != null) {
				
			}
		} else if (ChannelManager.getInstance().getChannel().equals("TM")) {
			if (PalaceWarScreen.getInstance().getActor(1) != null) {
				
			}
		}

		// The replacement is a new instance set up in mode 0, as in the non-Android branch of
		// action 7 in onRelease; that branch does the same steps but does not clear the world.
		if (confirmed) {
			PalaceWarScreen palace = PalaceWarScreen.getInstance();
			palace.clearWorld();
			removeFromParent();
			palace.stopAll();
			MapScreen mapScreen = new MapScreen();
			mapScreen.setup(0);
			palace.addChild(mapScreen);
		}

	}

	/**
	 * Call this before update, input handling or drawing, since they all depend on the camera,
	 * batch and layout it creates; mode is passed on to gameMenu to choose which table is built.
	 */
	public final void setup(int mode)
	{
		this.mode = mode;
		this.camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
		// Centering the camera makes world coordinates run from 0 to the screen size with y up; on
		// an 800x480 screen the view spans x 0..800 and y 0..480.
		this.camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0);
		this.camera.update();
		batch = new SpriteBatch();

		PalaceWarScreen palace = PalaceWarScreen.getInstance();

		ConfigNode gameMenu = (ConfigNode) palace.getLuaState().getGlobals().get("gameMenu");
		// gameMenu is called with this screen and the mode as a double, because Lua numbers are
		// doubles; the returned table becomes the layout.
		layout = (ConfigElement) palace.getLuaState().execute(gameMenu, this, (double) mode, null);
		
		String animFile = DataUtils.asString(layout.get("file"));
		if (animFile != null) {
			// The file extension picks the asset type; any other extension leaves animation null,
			// so the menu shows text only.
			if (animFile.endsWith(".xani")) {
				animation = ScriptGameScreen.getAssetManager().loadAndGet(animFile, AnimationData.class);

				// Lua tables are 1-based, so items run from 1 to size inclusive; both the id frame
				// and the chosed frame of each item are restarted so that either one can be drawn.
				for (int i = 1; i <= layout.size(); i++) {
					ConfigElement menuItem = (ConfigElement) layout.get(i);
					((AnimationData) animation).restart(DataUtils.toNumber(menuItem.get("id")).intValue());
					((AnimationData) animation).restart(DataUtils.toNumber(menuItem.get("chosed")).intValue());
				}
			} else if (animFile.endsWith(".xmod")) {
				animation = ScriptGameScreen.getAssetManager().loadAndGet(animFile, SpriteData.class);
			}
		}

		Object fontName = layout.get("font");
		if (fontName != null) {
			// A font entry that is empty after trimming leaves font null, and then no item labels
			// are drawn or hit-tested.
			String fontFile = DataUtils.asString(fontName).trim();
			if (!fontFile.equals("")) {
				fontFile = "data/" + fontFile;
				// The glyph image is the font path cut at its first dot plus .png, so
				// data/menu.fnt pairs with data/menu.png; a file name with several dots is cut at
				// the first one.
				font = new BitmapFont(Gdx.files.internal(fontFile), Gdx.files.internal(fontFile.substring(0, fontFile.indexOf("."))
						+ ".png"), false);
			}
		}
		
		// No item starts out selected.
		selectedIndex = 0;
		if (mode == 0) {
			SoundManager.getInstance().restartTrack(1);
		}
	}

	@Override
	public final void setPaused(boolean paused)
	{
		super.setPaused(paused);

		// channel-specific actor lookup; the result is not used
		if (paused) {
			if (ChannelManager.getInstance().getChannel().equals("AUER")
					|| ChannelManager.getInstance().getChannel().equals("GM")) {
				if (PalaceWarScreen.getInstance().getActor(0) != null) {
					
				}
			}
			else if (ChannelManager.getInstance().getChannel().equals("TM")) {
				if (PalaceWarScreen.getInstance().getActor(1) != null) {
					
				}
			}
		} else {
			if (ChannelManager.getInstance().getChannel().equals("AUER")
					|| ChannelManager.getInstance().getChannel().equals("GM")) {
				if (PalaceWarScreen.getInstance().getActor(0) != null) {
					
				}
			}
			else if (ChannelManager.getInstance().getChannel().equals("TM")) {
				if (PalaceWarScreen.getInstance().getActor(1) != null) {
					
				}
			}
		}
	}

	/**
	 * Only records in selectedIndex the first item under the touch; no action runs here, because
	 * actions wait for onRelease. It always returns false.
	 */
	@Override
	public final boolean onPress(int x, int y)
	{
		Vector3 point = new Vector3(x, y, 0);
		// Converts screen pixels, where y points down, into the world coordinates that item
		// positions use.
		this.camera.unproject(point);

		com.badlogic.gdx.math.Polygon polygon = null;
		Rectangle rectangle = null;
		
		for (int i = 1; i <= layout.size(); i++) {
			ConfigElement menuItem = (ConfigElement) layout.get(i);

			int frameIndex = DataUtils.toNumber(menuItem.get("id")).intValue();

			// Layout x and y are scaled to the screen, and y is flipped because the layout
			// measures from the top; for example, y 100 with scaleY 1.5 on a 720-high screen gives
			// 720 - 150 = 570.
			float itemX = DataUtils.toNumber(menuItem.get("x")).floatValue() * ScriptGameScreen.scaleX;
			float itemY = ScriptGameScreen.screenHeight
					- DataUtils.toNumber(menuItem.get("y")).floatValue() * ScriptGameScreen.scaleY;

			if (animation instanceof AnimationData) {
				// The animation's attack polygon for the item's frame, placed at the item point at
				// unit scale, serves as the hit area.
				polygon = ((AnimationData) animation).getAttackPolygon(frameIndex, itemX, itemY, 1, 1, false);
			} else if (animation instanceof SpriteData) {
				// Sprite items are centered on the item point, so the box reaches half the frame
				// width and height on each side.
				rectangle = new Rectangle(
						itemX - ((SpriteData) animation).getWidth(frameIndex) / 2,
						itemY - ((SpriteData) animation).getHeight(frameIndex) / 2,
						((SpriteData) animation).getWidth(frameIndex),
						((SpriteData) animation).getHeight(frameIndex));
			} else {
				String itemName = DataUtils.asString(menuItem.get("item")).trim();
				if (!itemName.equals("") && font != null) {
					com.badlogic.gdx.graphics.g2d.GlyphLayout text = new com.badlogic.gdx.graphics.g2d.GlyphLayout(font, itemName);
					// A text item's box is as wide as its label, centered on x, and reaches one
					// line height upward from itemY.
					rectangle = new Rectangle(itemX - text.width / 2, itemY, text.width, font.getLineHeight());
				}
			}

			if ((polygon != null && polygon.contains(point.x, point.y))
					|| (rectangle != null && rectangle.contains(point.x, point.y)))
			{
				// The first matching item wins, so later overlapping items are not checked.
				selectedIndex = i;
				break;
			}
		}

		return false;
	}

	/**
	 * Makes this screen the input processor and catches the back key so that it reaches onKey.
	 */
	@Override
	public final void reset()
	{
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	/**
	 * Draws every item in one batch pass: its animation or sprite frame, then its centered label
	 * when a font is loaded.
	 */
	@Override
	public final void lateUpdate(float elapsedTime)
	{
		super.lateUpdate(elapsedTime);

		batch.setProjectionMatrix(camera.combined);
		batch.begin();

		for (int i = 1; i <= layout.size(); i++) {
			ConfigElement menuItem = (ConfigElement) layout.get(i);

			int frameIndex = DataUtils.toNumber(menuItem.get("id")).intValue();
			int chosedIndex = DataUtils.toNumber(menuItem.get("chosed")).intValue();
			int action = DataUtils.toNumber(menuItem.get("action")).intValue();

			float itemX = DataUtils.toNumber(menuItem.get("x")).floatValue() * ScriptGameScreen.scaleX;
			float itemY = ScriptGameScreen.screenHeight
					- DataUtils.toNumber(menuItem.get("y")).floatValue() * ScriptGameScreen.scaleY;

			// the sound toggle shows its frame for the current sound state
			if (action == 3) {
				SoundManager soundManager = SoundManager.getInstance();
				// When sound is playing the id frame is shown, otherwise the chosed frame; this
				// toggle is never enlarged on press.
				if (animation instanceof AnimationData) {
					((AnimationData) animation).draw(
							soundManager.isPlaying() ? frameIndex : chosedIndex,
							batch, itemX, itemY);
				} else if (animation instanceof SpriteData) {
					((SpriteData) animation).draw(batch, soundManager.isPlaying() ? frameIndex : chosedIndex,
							itemX - ((SpriteData) animation).getWidth(frameIndex) / 2,
							itemY - ((SpriteData) animation).getHeight(frameIndex) / 2);
				}
			} else {
				// The pressed item is drawn with its chosed frame at scale 1.2; sprite items keep
				// their id frame and are only scaled.
				if (animation instanceof AnimationData) {
					((AnimationData) animation).drawFrame(selectedIndex == i ? chosedIndex : frameIndex, batch, itemX, itemY, 
							selectedIndex == i ? 1.2f : 1, 
							selectedIndex == i ? 1.2f : 1,
							0, false, false);
				} else if (animation instanceof SpriteData) {
					((SpriteData) animation).drawScaled(batch, frameIndex,
							itemX - ((SpriteData) animation).getWidth(frameIndex) / 2,
							itemY - ((SpriteData) animation).getHeight(frameIndex) / 2,
							selectedIndex == i ? 1.2f : 1, 
							selectedIndex == i ? 1.2f : 1);
				}
			}

			String itemName = DataUtils.asString(menuItem.get("item")).trim();
			if (!itemName.equals("") && font != null) {
				com.badlogic.gdx.graphics.g2d.GlyphLayout text = new com.badlogic.gdx.graphics.g2d.GlyphLayout(font, itemName);
				// The label is centered on itemX using the width of the laid-out text.
				font.draw(batch, itemName, itemX - text.width / 2, itemY);
			}
		}

		batch.end();
	}

	/**
	 * The back key closes the screen only in mode 1; in other modes it is caught but ignored here.
	 * Always returns false.
	 */
	@Override
	public final boolean onKey(int keycode)
	{
		if (keycode == Input.Keys.BACK && 
				mode == 1) 
		{
			removeFromParent();
		}

		return false;
	}

	/**
	 * Hit-tests the release the same way onPress does and runs the matched item's action only if
	 * that item was also the pressed one; selectedIndex is then cleared so the highlight goes
	 * away.
	 */
	@Override
	public final boolean onRelease(int x, int y)
	{
		Vector3 point = new Vector3(x, y, 0);
		this.camera.unproject(point);

		com.badlogic.gdx.math.Polygon polygon = null;
		Rectangle rectangle = null;
		
		for (int i = 1; i <= layout.size(); i++) {
			ConfigElement menuItem = (ConfigElement) layout.get(i);

			int frameIndex = DataUtils.toNumber(menuItem.get("id")).intValue();

			float itemX = DataUtils.toNumber(menuItem.get("x")).floatValue() * ScriptGameScreen.scaleX;
			float itemY = ScriptGameScreen.screenHeight
					- DataUtils.toNumber(menuItem.get("y")).floatValue() * ScriptGameScreen.scaleY;

			if (animation instanceof AnimationData) {
				polygon = ((AnimationData) animation).getAttackPolygon(frameIndex, itemX, itemY, 1, 1, false);
			} else if (animation instanceof SpriteData) {
				rectangle = new Rectangle(
						itemX - ((SpriteData) animation).getWidth(frameIndex) / 2,
						itemY - ((SpriteData) animation).getHeight(frameIndex) / 2,
						((SpriteData) animation).getWidth(frameIndex),
						((SpriteData) animation).getHeight(frameIndex));
			} else {
				String itemName = DataUtils.asString(menuItem.get("item")).trim();
				if (!itemName.equals("") && font != null) {
					com.badlogic.gdx.graphics.g2d.GlyphLayout text = new com.badlogic.gdx.graphics.g2d.GlyphLayout(font, itemName);
					rectangle = new Rectangle(itemX - text.width / 2, itemY, text.width, font.getLineHeight());
				}
			}
			
			if ((polygon != null && polygon.contains(point.x, point.y))
					|| (rectangle != null && rectangle.contains(point.x, point.y)))
			{
				// only a release on the item that was pressed triggers its action
				if (selectedIndex == i) {
					SoundManager.getInstance().playSound("click.ogg");

					int action = DataUtils.toNumber(menuItem.get("action")).intValue();
					String url;
					PalaceWarScreen palace = PalaceWarScreen.getInstance();
					
					// action ids come from the menu layout's "action" field
					switch (action) {
					// Action 0 leaves the menu, then loads and resets the hero's current stage;
					// ids without a case, such as 1 or 9, only play the click.
					case 0:
						removeFromParent();
						palace.loadLevel(PalaceWarScreen.getInstance().getHero().getStage());
						palace.resetLevel();
						break;
					// Action 2 opens the item's url through UrlOpener on the Android UI thread; on
					// other platforms nothing happens.
					case 2:
						url = DataUtils.asString(menuItem.get("url"));
						if (url != null) {
							if (Gdx.app.getType() == Application.ApplicationType.Android) {
								AndroidApplication androidApp = (AndroidApplication) Gdx.app;
								androidApp.runOnUiThread(new UrlOpener(this, url, androidApp));
							}
						} else {
							// An item with action 2 but no url clears selectedIndex here,
							// because this returns before the reset.
							selectedIndex = 0;
							return false;
						}
						break;
					// Action 3 toggles sound: it pauses everything, or it enables sound and
					// restarts track 1 in mode 0 and track 2 in other modes.
					case 3:
						SoundManager soundManager = SoundManager.getInstance();
						if (soundManager.isPlaying()) {
							soundManager.pauseAll();
						} else {
							soundManager.enable();
							if (mode == 0) {
								soundManager.restartTrack(1);
							} else {
								soundManager.restartTrack(2);
							}
						}
						break;
					// Actions 4 and 5 open a child HelpScreen loaded with content 0 or 1
					// respectively.
					case 4:
						HelpScreen helpScreen = new HelpScreen();
						helpScreen.loadContent(0);
						this.addChild(helpScreen);
						break;
					case 5:
						HelpScreen aboutScreen = new HelpScreen();
						aboutScreen.loadContent(1);
						this.addChild(aboutScreen);
						break;
					// Actions 6 and 8 both just close this screen.
					case 6:
						removeFromParent();
						break;
					// On Android the restart is deferred until the dialog sets confirmed and
					// update sees it; elsewhere the menu restarts at once.
					case 7:
						if (Gdx.app.getType() == Application.ApplicationType.Android) {
							AndroidApplication androidApp = (AndroidApplication) Gdx.app;
							androidApp.runOnUiThread(new ConfirmDialog(this, androidApp));
						} else {
							removeFromParent();
							palace.stopAll();
							MapScreen mapScreen = new MapScreen();
							mapScreen.setup(0);
							palace.addChild(mapScreen);
						}
						break;
					case 8:
						removeFromParent();
						break;
					// Action 10 calls the static stopChannel, and action 11 stacks a MenuScreen on
					// the palace screen.
					case 10:
						PalaceWarScreen.stopChannel();
						break;
					case 11:
						palace.addChild(new MenuScreen());
						break;
					}
				}
				
				// The first item hit ends the search, even when it was not the pressed item.
				break;
			}
		}
		
		// Runs after every release, hit or miss, except the early return in action 2.
		selectedIndex = 0;
		
		return false;
	}

	/**
	 * Releases what setup created: the animation asset, the batch, and the font if one was loaded.
	 */
	@Override
	public final void onStop()
	{
		super.onStop();

		ScriptGameScreen.getAssetManager().unloadObject(animation);
		batch.dispose();
		if (font != null) {
			font.dispose();
		}
	}
}
