/*
 * A full-screen panel listing the hero's stats. The text values are read into stats once, in the
 * constructor. reset takes over input and the back key. update advances the camera and icon
 * animation, and lateUpdate draws the background, the close icon in the lower right corner and one
 * text line per stat. A release that lands inside the icon's polygon removes the panel from its
 * parent, and onStop frees the panel's assets, batch and font.
 */
package cn.zaldelor.game.battle;

import app.linked.LinkedMap;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.Iterator;

public final class StatusPanel extends ActionNode implements Action {
	private AnimationData panelAnim;
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private LinkedMap stats = new LinkedMap();
	/**
	 * Read when the panel is created, so the hero must already exist by then.
	 */
	private Hero hero = PalaceWarScreen.getInstance().getHero();
	private Texture background;
	private BitmapFont font;

	public StatusPanel() {
		this.deactivate();
		this.camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
		// Centering the camera at half the screen size makes world coordinates match screen pixels
		// with the origin at the bottom left.
		this.camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0F);
		this.camera.update();
		this.batch = new SpriteBatch();
		this.background = (Texture) ScriptGameScreen.getAssetManager().loadAndGet("data/I_BackGround.png", Texture.class);
		this.panelAnim = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet("I_System.xani", AnimationData.class);
		this.panelAnim.restart(1);
		this.font = new BitmapFont(Gdx.files.internal("data/F_Text.fnt"),
				Gdx.files.internal("data/F_Text.png"), false);
		this.font.getData().setScale(0.6F * ScriptGameScreen.scaleX);
		// Values are string snapshots and are not refreshed if the hero changes while the panel is
		// open.
		this.stats.put("称谓: \t", this.hero.getTitle());
		this.stats.put("等级: \t", this.hero.getLevel() + "");
		this.stats.put("经验: \t", this.hero.getExp() + "");
		this.stats.put("口才: \t", this.hero.getEloquence() + "");
		this.stats.put("定力: \t", this.hero.getMind() + "");
		this.stats.put("意志: \t", this.hero.getVolition() + "");
		this.stats.put("学识: \t", this.hero.getKnowledge() + "");
	}

	@Override
	public final void update(float delta) {
		if (this.camera != null) {
			this.camera.update();
		}

		this.panelAnim.update(delta);
	}

	@Override
	public final boolean onPress(int x, int y) {
		Vector3 touch = new Vector3(x, y, 0.0F);
		this.camera.unproject(touch);
		return false;
	}

	@Override
	public final void reset() {
		// Routes all input to this panel until another processor is set.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public final void lateUpdate(float delta) {
		this.batch.setProjectionMatrix(this.camera.combined);
		this.batch.begin();
		this.batch.draw(this.background, -32.0F, 0.0F, this.background.getWidth(),
				this.background.getHeight());
		// The icon sits 55 units left of the right edge and 50 above the bottom. onRelease builds
		// its hit polygon from the same point, so both must change together.
		this.panelAnim.drawFrame(1, this.batch, 
				this.camera.position.x + this.camera.viewportWidth / 2.0F - 55.0F,
				this.camera.position.y - this.camera.viewportHeight / 2.0F + 50.0F, 1.0F, 1.0F, 0.0F,
				false, false);
		// Lines start 50 below the top edge. Each one moves down by its own text height plus 40.
		float y = ScriptGameScreen.screenHeight - 50;
		Iterator iterator = this.stats.keySet().iterator();

		while (iterator.hasNext()) {
			String label = (String) iterator.next();
			CharSequence value = (CharSequence) this.stats.get(label);
			this.font.draw(this.batch, label + value, 100.0F, y);
			y -= new com.badlogic.gdx.graphics.g2d.GlyphLayout(this.font, label + value).height + 40.0F;
		}

		this.batch.end();
	}

	@Override
	public final boolean onRelease(int x, int y) {
		// Touch coordinates are in screen space with y pointing down, so they are unprojected into
		// camera space before the polygon test.
		Vector3 touch = new Vector3(x, y, 0.0F);
		this.camera.unproject(touch);
		com.badlogic.gdx.math.Polygon closeArea = this.panelAnim
				.getAttackPolygon(1, this.camera.position.x + this.camera.viewportWidth / 2.0F - 55.0F, 
						this.camera.position.y - this.camera.viewportHeight / 2.0F + 50.0F, 
						1.0F, 1.0F, false);
		// getAttackPolygon can return null, in which case releases never close the panel.
		if (closeArea != null && closeArea.contains(touch.x, touch.y)) {
			this.removeFromParent();
		}

		return false;
	}

	@Override
	public final void onStop() {
		// Unloads the assets and disposes the batch and font, so the panel cannot be drawn again
		// after it stops.
		super.onStop();
		if (this.panelAnim != null) {
			ScriptGameScreen.getAssetManager().unloadObject(this.panelAnim);
		}

		if (this.background != null) {
			ScriptGameScreen.getAssetManager().unloadObject(this.background);
		}

		this.background = null;
		this.panelAnim = null;
		this.batch.dispose();
		this.font.dispose();
	}
}
