package cn.zaldelor.game.battle;

import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.Set;

/**
 * Touch-driven overlay for aiming and casting one of the battlefield unit's skills; it draws the
 * skill icons, steers a pointer toward the tapped skill and hands that skill to the unit on a
 * confirmed release.
 */
public final class GameScreen extends ActionNode implements Action {
	private AnimationData skillAnim;
	private AnimationData systemAnim;
	private com.badlogic.gdx.math.i playerPos = new com.badlogic.gdx.math.i();
	private com.badlogic.gdx.math.i lastPos = new com.badlogic.gdx.math.i();
	private byte targetId = -1;
	private byte touchedId = -1;
	private final float orbitRadius = 150f;
	private final float areaWidth = 230 * 2;
	private final float areaHeight = 230 * 2;
	private float hitPower;
	private int comboCount;
	private com.badlogic.gdx.graphics.g2d.a_2 font;
	private Unit battlefield;
	private com.badlogic.gdx.math.h swipeVelocity;
	private com.badlogic.gdx.graphics.g2d.g batch;
	private com.badlogic.gdx.graphics.j camera;

	public GameScreen(Unit targetUnit) {
		deactivate();
		camera = new com.badlogic.gdx.graphics.j(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
		camera.a.a(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0F);
		camera.a();
		batch = new com.badlogic.gdx.graphics.g2d.g();
		skillAnim = (AnimationData) ScriptGameScreen.getScene().a("I_Skill.xani", AnimationData.class);
		systemAnim = (AnimationData) ScriptGameScreen.getScene().a("I_System.xani", AnimationData.class);
		font = new com.badlogic.gdx.graphics.g2d.a_2(com.badlogic.gdx.g.e.b("data/F_Text.fnt"), com.badlogic.gdx.g.e.b("data/F_Text.png"));
		font.a(ScriptGameScreen.scaleX * 0.4F);
		battlefield = targetUnit;
		skillAnim.resetAll();
		systemAnim.resetAll();
		// random start position inside the play area, keeping a 50px margin
		float fx = com.badlogic.gdx.math.c.a(ScriptGameScreen.screenWidth / 2.0F - 460.0F / 2 + 50, ScriptGameScreen.screenWidth / 2.0F + 460.0F / 2 - 50);
		float fy = com.badlogic.gdx.math.c.a(ScriptGameScreen.screenHeight / 2.0F - 460.0F / 2 + 50, ScriptGameScreen.screenHeight / 2.0F + 460.0F / 2 - 50);
		playerPos.a = fx;
		playerPos.b = fy;
		playerPos.c = com.badlogic.gdx.math.c.a(360);
		// From here on lastPos and playerPos are the same object, so the distance computed near
		// the end of update() is always zero.
		lastPos = playerPos;
		swipeVelocity = new com.badlogic.gdx.math.h();
	}

	// vector pointing from the source point to the target point
	private static com.badlogic.gdx.math.h offsetVector(float targetX, float targetY, float sourceX, float sourceY) {
		com.badlogic.gdx.math.h vector = new com.badlogic.gdx.math.h();
		vector.e = targetX - sourceX;
		vector.f = targetY - sourceY;
		return vector;
	}

	@Override
	public final void update(float delta) {
		camera.a();
		if (skillAnim == null || systemAnim == null) return;
		if (!skillAnim.isFinished(0)) skillAnim.update(delta);
		systemAnim.update(delta);
		// Movement stops when either component is zero, so a purely horizontal or purely vertical
		// velocity never moves the pointer.
		if (swipeVelocity.e == 0.0F || swipeVelocity.f == 0.0F) return;
		float nextX = playerPos.a + swipeVelocity.e / 10.0F;
		float nextY = playerPos.b + swipeVelocity.f / 10.0F;
		// A step that would leave the inset square is not clamped; it zeroes the velocity and the
		// pointer stays where it was.
		if (nextX < ScriptGameScreen.screenWidth / 2.0F - 460.0F / 2 + 50
				|| nextX > ScriptGameScreen.screenWidth / 2.0F + 460.0F / 2 - 50
				|| nextY < ScriptGameScreen.screenHeight / 2.0F - 460.0F / 2 + 50
				|| nextY > ScriptGameScreen.screenHeight / 2.0F + 460.0F / 2 - 50) {
			swipeVelocity.e = 0.0F;
			swipeVelocity.f = 0.0F;
			return;
		}
		playerPos.a += swipeVelocity.e / 10.0F;
		playerPos.b += swipeVelocity.f / 10.0F;
		playerPos.c = swipeVelocity.b();
		// Assumes targetId is a key in the skills map; before any skill is tapped it is -1.
		// getSpeed() and getStartX() are used as the skill's x and y throughout this class.
		float distToTarget = (float) Math.hypot(playerPos.a - ((LightEffect) battlefield.getSkills().get(targetId)).getSpeed(), playerPos.b - ((LightEffect) battlefield.getSkills().get(targetId)).getStartX());
		LightEffect targetSkill = (LightEffect) battlefield.getSkills().get(targetId);
		com.badlogic.gdx.math.h dirToTarget = offsetVector(targetSkill.getSpeed(), targetSkill.getStartX(), playerPos.a, playerPos.b);
		// the closer and better aimed, the stronger the hit
		hitPower = 1.0F / (distToTarget + Math.abs(playerPos.c - dirToTarget.b())) * 100.0F;
		nextX = (float) Math.hypot(playerPos.a - lastPos.a, playerPos.b - lastPos.b);
		// With a zero distance this is true whenever the velocity is non-zero, so the pointer
		// moves at most one step per velocity that onPress sets.
		if (nextX <= Math.abs(swipeVelocity.e) && nextX <= Math.abs(swipeVelocity.f)) {
			swipeVelocity.e = 0.0F;
			swipeVelocity.f = 0.0F;
		}
	}

	@Override
	public final boolean onPress(int x, int y) {
		com.badlogic.gdx.math.i touchPos = new com.badlogic.gdx.math.i(x, y, 0.0F);
		camera.a(touchPos);
		// Only the first looping skill whose icon polygon (frame 81) contains the touch is
		// handled. The loop ends after that skill.
		for (Byte key : (Set<Byte>) battlefield.getSkills().keySet()) {
			LightEffect skill = (LightEffect) battlefield.getSkills().get(key);
			if (!skill.isLooping() || !systemAnim.getAttackPolygon(81, skill.getSpeed(), skill.getStartX(), 1.0F, 1.0F, false).c(touchPos.a, touchPos.b)) {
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
				LightEffect targetSkill = (LightEffect) battlefield.getSkills().get(Byte.valueOf(targetId));
				com.badlogic.gdx.math.h normalizedDir = new com.badlogic.gdx.math.h();
				normalizedDir.e = orbitRadius * com.badlogic.gdx.math.c.b(playerPos.c);
				normalizedDir.f = orbitRadius * com.badlogic.gdx.math.c.a(playerPos.c);
				new com.badlogic.gdx.math.h();
				com.badlogic.gdx.math.h targetDir = offsetVector(targetSkill.getSpeed(), targetSkill.getStartX(), playerPos.a, playerPos.b);
				swipeVelocity.e = 0.0F;
				swipeVelocity.f = 0.0F;
				// The velocity is the offset to the target plus a 150px vector along the current
				// heading, so the pointer curves toward the target instead of going straight at
				// it.
				swipeVelocity.e = targetDir.e + normalizedDir.e;
				swipeVelocity.f = targetDir.f + normalizedDir.f;
			}
			break;
		}
		return false;
	}

	@Override
	public final void reset() {
		com.badlogic.gdx.g.d.a(this);
		com.badlogic.gdx.g.d.a(true);
	}

	@Override
	public final void lateUpdate(float delta) {
		// The projection is set and the batch begun before the null check, and batch.b() runs only
		// after the draw pass, so an early return leaves the batch begun.
		batch.a(camera.f);
		batch.a();
		if (skillAnim == null || systemAnim == null) {
			return;
		}
		skillAnim.drawFrame(0, batch, ScriptGameScreen.screenWidth / 2.0F, ScriptGameScreen.screenHeight / 2.0F, 1.0F, 1.0F, 0.0F, false, false);
		if (skillAnim.isFinished(0)) {
			skillAnim.drawFrame(1, batch, playerPos.a, playerPos.b, 1.0F, 1.0F, playerPos.c, false, false);
			// The current transform is saved so it can be restored after batch.c() around the
			// highlighted icon.
			com.badlogic.gdx.graphics.b_2 matrix = batch.d();
			for (Byte key : (Set<Byte>) battlefield.getSkills().keySet()) {
				LightEffect skill = (LightEffect) battlefield.getSkills().get(key);
				if (skill.isLooping()) {
					if (key.byteValue() == touchedId) {
						batch.c();
						systemAnim.drawFrame(81, batch, skill.getSpeed(), skill.getStartX(), 1.0F, 1.0F, 0.0F, false, false);
						batch.a(matrix);
						// The name of the highlighted skill is drawn near the screen centre.
						font.a(batch, skill.getEffectName(), 10.0F, ScriptGameScreen.screenHeight / 2.0F + 50.0F, ScriptGameScreen.screenWidth / 2.0F - 250.0F);
					} else {
						systemAnim.drawFrame(81, batch, skill.getSpeed(), skill.getStartX(), 1.0F, 1.0F, 0.0F, false, false);
					}
				}
			}
			for (Byte key : (Set<Byte>) battlefield.getSkills().keySet()) {
				LightEffect skill = (LightEffect) battlefield.getSkills().get(key);
				if (skill.isLooping()) {
					// Constant index is the skill key plus 13, so the constant table must hold one
					// entry per key from 13 upward.
					String cost = ScriptGameScreen.getConstant(key.byteValue() + 13);
					font.a(batch, cost, skill.getSpeed() - font.a(cost).a / 2.0F, skill.getStartX() + font.a(cost).b / 2.0F);
				}
			}
		}
		batch.b();
	}

	@Override
	public final boolean onRelease(int x, int y) {
		com.badlogic.gdx.math.i touchPos = new com.badlogic.gdx.math.i(x, y, 0.0F);
		camera.a(touchPos);
		if (skillAnim.isFinished(0)) {
			for (Byte key : (Set<Byte>) battlefield.getSkills().keySet()) {
				LightEffect skill = (LightEffect) battlefield.getSkills().get(key);
				if (skill.isLooping() && systemAnim.getAttackPolygon(81, skill.getSpeed(), skill.getStartX(), 1.0F, 1.0F, false).c(touchPos.a, touchPos.b)) {
					// a skill fires only when it was tapped at least twice in a row
					if (comboCount >= 2) {
						LightEffect effect = (LightEffect) battlefield.getSkills().get(key);
						// getStartY() is compared to the unit's MP as the cost. When MP falls
						// short, the screen stays open, nothing is cast, and a toast is shown on
						// Android only.
						if (effect.getStartY() > battlefield.getMp()) {
							if (com.badlogic.gdx.g.a.b() == com.badlogic.gdx.b_2.Android) {
								AndroidApplication app = (AndroidApplication) com.badlogic.gdx.g.a;
								// The toast must be built on the UI thread, so it is posted
								// through the application rather than shown from the render
								// thread.
								app.a(new MagicShortageToast(this, app));
							}
							return false;
						}
						// The hit power from the most recent update() scales the effect before it
						// is handed to the unit; the screen then removes itself.
						effect.setRateScale(hitPower);
						battlefield.addEffect(effect);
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
		playerPos.a(0.0F, 0.0F, 0.0F);
	}
}
