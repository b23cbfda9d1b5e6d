package cn.zaldelor.game.battle;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.Set;

/**
 * Touch-driven overlay for aiming and casting one of the caster unit's skills; it draws the
 * skill icons, steers a pointer toward the tapped skill and hands that skill to the unit on a
 * confirmed release.
 */
public final class GameScreen extends ActionNode implements Action {
	private AnimationData skillAnim;
	private AnimationData systemAnim;
	private com.badlogic.gdx.math.Vector3 pointer = new com.badlogic.gdx.math.Vector3();
	private com.badlogic.gdx.math.Vector3 lastPos = new com.badlogic.gdx.math.Vector3();
	private byte targetId = -1;
	private byte touchedId = -1;
	private final float orbitRadius = 150f;
	private final float areaWidth = 230 * 2;
	private final float areaHeight = 230 * 2;
	private float hitPower;
	private int comboCount;
	private com.badlogic.gdx.graphics.g2d.BitmapFont font;
	private Unit caster;
	private com.badlogic.gdx.math.Vector2 pointerVelocity;
	private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
	private com.badlogic.gdx.graphics.OrthographicCamera camera;

	public GameScreen(Unit unit) {
		deactivate();
		camera = new com.badlogic.gdx.graphics.OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
		camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0F);
		camera.update();
		batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
		skillAnim = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet("I_Skill.xani", AnimationData.class);
		systemAnim = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet("I_System.xani", AnimationData.class);
		font = new com.badlogic.gdx.graphics.g2d.BitmapFont(com.badlogic.gdx.Gdx.files.internal("data/F_Text.fnt"), com.badlogic.gdx.Gdx.files.internal("data/F_Text.png"), false);
		font.getData().setScale(ScriptGameScreen.scaleX * 0.4F);
		caster = unit;
		skillAnim.resetAll();
		systemAnim.resetAll();
		// random start position inside the play area, keeping a 50px margin
		pointer.x = com.badlogic.gdx.math.MathUtils.random(ScriptGameScreen.screenWidth / 2.0F - areaWidth / 2 + 50, ScriptGameScreen.screenWidth / 2.0F + areaWidth / 2 - 50);
		pointer.y = com.badlogic.gdx.math.MathUtils.random(ScriptGameScreen.screenHeight / 2.0F - areaHeight / 2 + 50, ScriptGameScreen.screenHeight / 2.0F + areaHeight / 2 - 50);
		pointer.z = com.badlogic.gdx.math.MathUtils.random(360);
		// From here on lastPos and pointer are the same object, so the distance computed near
		// the end of update() is always zero.
		lastPos = pointer;
		pointerVelocity = new com.badlogic.gdx.math.Vector2();
	}

	// vector pointing from the source point to the target point
	private static com.badlogic.gdx.math.Vector2 offsetVector(float targetX, float targetY, float sourceX, float sourceY) {
		com.badlogic.gdx.math.Vector2 vector = new com.badlogic.gdx.math.Vector2();
		vector.x = targetX - sourceX;
		vector.y = targetY - sourceY;
		return vector;
	}

	@Override
	public final void update(float delta) {
		camera.update();
		if (skillAnim == null || systemAnim == null) return;
		if (!skillAnim.isFinished(0)) skillAnim.update(delta);
		systemAnim.update(delta);
		// Movement stops when either component is zero, so a purely horizontal or purely vertical
		// velocity never moves the pointer.
		if (pointerVelocity.x == 0.0F || pointerVelocity.y == 0.0F) return;
		float nextX = pointer.x + pointerVelocity.x / 10.0F;
		float nextY = pointer.y + pointerVelocity.y / 10.0F;
		// A step that would leave the inset square is not clamped; it zeroes the velocity and the
		// pointer stays where it was.
		if (nextX < ScriptGameScreen.screenWidth / 2.0F - areaWidth / 2 + 50
				|| nextX > ScriptGameScreen.screenWidth / 2.0F + areaWidth / 2 - 50
				|| nextY < ScriptGameScreen.screenHeight / 2.0F - areaHeight / 2 + 50
				|| nextY > ScriptGameScreen.screenHeight / 2.0F + areaHeight / 2 - 50) {
			pointerVelocity.x = 0.0F;
			pointerVelocity.y = 0.0F;
			return;
		}
		pointer.x += pointerVelocity.x / 10.0F;
		pointer.y += pointerVelocity.y / 10.0F;
		pointer.z = pointerVelocity.angle();
		// Assumes targetId is a key in the skills map; before any skill is tapped it is -1.
		float distToTarget = (float) Math.hypot(pointer.x - ((LightEffect) caster.getSkills().get(targetId)).getIconX(), pointer.y - ((LightEffect) caster.getSkills().get(targetId)).getIconY());
		LightEffect targetSkill = (LightEffect) caster.getSkills().get(targetId);
		com.badlogic.gdx.math.Vector2 dirToTarget = offsetVector(targetSkill.getIconX(), targetSkill.getIconY(), pointer.x, pointer.y);
		// the closer and better aimed, the stronger the hit
		hitPower = 1.0F / (distToTarget + Math.abs(pointer.z - dirToTarget.angle())) * 100.0F;
		nextX = (float) Math.hypot(pointer.x - lastPos.x, pointer.y - lastPos.y);
		// With a zero distance this is true whenever the velocity is non-zero, so the pointer
		// moves at most one step per velocity that onPress sets.
		if (nextX <= Math.abs(pointerVelocity.x) && nextX <= Math.abs(pointerVelocity.y)) {
			pointerVelocity.x = 0.0F;
			pointerVelocity.y = 0.0F;
		}
	}

	@Override
	public final boolean onPress(int x, int y) {
		com.badlogic.gdx.math.Vector3 touchPos = new com.badlogic.gdx.math.Vector3(x, y, 0.0F);
		camera.unproject(touchPos);
		// Only the first learned skill whose icon polygon (frame 81) contains the touch is
		// handled. The loop ends after that skill.
		for (Byte key : (Set<Byte>) caster.getSkills().keySet()) {
			LightEffect skill = (LightEffect) caster.getSkills().get(key);
			if (!skill.isLearned() || !systemAnim.getAttackPolygon(81, skill.getIconX(), skill.getIconY(), 1.0F, 1.0F, false).contains(touchPos.x, touchPos.y)) {
				continue;
			}
			touchedId = key.byteValue();
			// Tapping the current target again only raises the combo. Tapping a new skill resets
			// the combo to 1 and re-aims the pointer.
			if (touchedId == targetId) {
				comboCount += 1;
			} else {
				comboCount = 1;
				targetId = key.byteValue();
				LightEffect targetSkill = (LightEffect) caster.getSkills().get(Byte.valueOf(targetId));
				com.badlogic.gdx.math.Vector2 headingOffset = new com.badlogic.gdx.math.Vector2();
				headingOffset.x = orbitRadius * com.badlogic.gdx.math.MathUtils.cosDeg(pointer.z);
				headingOffset.y = orbitRadius * com.badlogic.gdx.math.MathUtils.sinDeg(pointer.z);
				com.badlogic.gdx.math.Vector2 targetDir = offsetVector(targetSkill.getIconX(), targetSkill.getIconY(), pointer.x, pointer.y);
				// The velocity is the offset to the target plus a 150px vector along the current
				// heading, so the pointer curves toward the target instead of going straight at
				// it.
				pointerVelocity.x = targetDir.x + headingOffset.x;
				pointerVelocity.y = targetDir.y + headingOffset.y;
			}
			break;
		}
		return false;
	}

	@Override
	public final void reset() {
		com.badlogic.gdx.Gdx.input.setInputProcessor(this);
		com.badlogic.gdx.Gdx.input.setCatchBackKey(true);
	}

	@Override
	public final void lateUpdate(float delta) {
		// The projection is set and the batch begun before the null check, and batch.end() runs only
		// after the draw pass, so an early return leaves the batch begun.
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		if (skillAnim == null || systemAnim == null) {
			return;
		}
		skillAnim.drawFrame(0, batch, ScriptGameScreen.screenWidth / 2.0F, ScriptGameScreen.screenHeight / 2.0F, 1.0F, 1.0F, 0.0F, false, false);
		if (skillAnim.isFinished(0)) {
			skillAnim.drawFrame(1, batch, pointer.x, pointer.y, 1.0F, 1.0F, pointer.z, false, false);
			// The current colour is saved so it can be restored after the tint around the
			// highlighted icon.
			com.badlogic.gdx.graphics.Color savedColor = batch.getColor();
			for (Byte key : (Set<Byte>) caster.getSkills().keySet()) {
				LightEffect skill = (LightEffect) caster.getSkills().get(key);
				if (skill.isLearned()) {
					if (key.byteValue() == touchedId) {
						batch.setColor(1.0F, 1.0F, 0.5F, 1.0F);
						systemAnim.drawFrame(81, batch, skill.getIconX(), skill.getIconY(), 1.0F, 1.0F, 0.0F, false, false);
						batch.setColor(savedColor);
						// The name of the highlighted skill is drawn near the screen centre.
						font.draw(batch, skill.getExplanation(), 10.0F, ScriptGameScreen.screenHeight / 2.0F + 50.0F, ScriptGameScreen.screenWidth / 2.0F - 250.0F, com.badlogic.gdx.utils.Align.left, true);
					} else {
						systemAnim.drawFrame(81, batch, skill.getIconX(), skill.getIconY(), 1.0F, 1.0F, 0.0F, false, false);
					}
				}
			}
			for (Byte key : (Set<Byte>) caster.getSkills().keySet()) {
				LightEffect skill = (LightEffect) caster.getSkills().get(key);
				if (skill.isLearned()) {
					// Constant index is the skill key plus 13, so the constant table must hold one
					// entry per key from 13 upward.
					String cost = ScriptGameScreen.getConstant(key.byteValue() + 13);
					font.draw(batch, cost, skill.getIconX() - new com.badlogic.gdx.graphics.g2d.GlyphLayout(font, cost).width / 2.0F, skill.getIconY() + new com.badlogic.gdx.graphics.g2d.GlyphLayout(font, cost).height / 2.0F);
				}
			}
		}
		batch.end();
	}

	@Override
	public final boolean onRelease(int x, int y) {
		com.badlogic.gdx.math.Vector3 touchPos = new com.badlogic.gdx.math.Vector3(x, y, 0.0F);
		camera.unproject(touchPos);
		if (skillAnim.isFinished(0)) {
			for (Byte key : (Set<Byte>) caster.getSkills().keySet()) {
				LightEffect skill = (LightEffect) caster.getSkills().get(key);
				if (skill.isLearned() && systemAnim.getAttackPolygon(81, skill.getIconX(), skill.getIconY(), 1.0F, 1.0F, false).contains(touchPos.x, touchPos.y)) {
					// a skill fires only when it was tapped at least twice in a row
					if (comboCount >= 2) {
						// getMpCost() is compared to the unit's MP as the cost. When MP falls
						// short, the screen stays open, nothing is cast, and a toast is shown on
						// Android only.
						if (skill.getMpCost() > caster.getMp()) {
							if (com.badlogic.gdx.Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
								AndroidApplication app = (AndroidApplication) com.badlogic.gdx.Gdx.app;
								// The toast must be built on the UI thread, so it is posted
								// through the application rather than shown from the render
								// thread.
								app.runOnUiThread(new MagicShortageToast(this, app));
							}
							return false;
						}
						// The hit power from the most recent update() scales the effect before it
						// is handed to the unit; the screen then removes itself.
						skill.setRateScale(hitPower);
						caster.setSkill(skill);
						removeFromParent();
					}
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public final void onStop() {
		super.onStop();
		pointer.set(0.0F, 0.0F, 0.0F);
		batch.dispose();
		font.dispose();
	}
}
