/*
 * A skill effect configured through setters and fired with launch. launch fixes the source and
 * target, the damage strength, a fixed-speed velocity, the mana charge and the animation. Each
 * update moves the effect by one velocity step toward the target's render position. When it is
 * within 10 units, it stops, drops its animation and calls applyEffect on the target once.
 * Self-targeted types snap to the caster and hit on the first update after launch.
 */
package cn.zaldelor.game.battle;

import app.linked.SentinelList;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public final class LightEffect {
	private String explanation;
	private int requiredLevel;
	private boolean learned;
	private float iconX;
	private float iconY;
	private float mpCost;
	private float hpCost;
	private float power;
	private int pointCost;
	private byte type;
	private Vector2 position = new Vector2();
	private Vector2 velocity = new Vector2();
	private Unit source;
	private Unit target;
	private AnimationData anim;
	private SentinelList targets;
	private float rateScale;
	private float strength;
	/**
	 * Starts true, so an effect that was never launched reads as finished.
	 */
	private boolean finished = true;
	private boolean flipX, flipY;

	public final byte getType() {
		return this.type;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * Expects renderPos to be set on both units, and stats that are already current, because
	 * strength and the mana charge are taken here.
	 */
	public final void launch(Unit srcUnit, Unit destUnit, SentinelList targets) {
		this.target = destUnit;
		this.source = srcUnit;
		this.targets = targets;
		// these types act on the caster itself
		if (this.type == 1 || this.type == 4 || this.type == 10) {
			this.target = srcUnit;
		}

		this.position.set(this.source.renderPos.cpy());
		// Strength is computed before the rateScale default below is applied. With power 50,
		// attack 30, defense 10 and rateScale 0, the strength is 0*50+30-10 = 20. Only later
		// launches use the default of 1.
		this.strength = this.rateScale * this.power + this.source.getAttackPower()
				- this.target.getDefensePower();
		if (this.rateScale <= 0.0F) {
			this.rateScale = 1.0F;
		}

		this.finished = false;
		// Velocity is 20 units per update along the heading. When the target is the source, the
		// heading has zero length and its angle is 0, but update snaps to the caster anyway.
		Vector2 heading = this.target.renderPos.cpy()
				.sub(this.source.renderPos.cpy()).cpy();
		this.velocity.x = MathUtils.cosDeg(heading.angle()) * 20.0F;
		this.velocity.y = MathUtils.sinDeg(heading.angle()) * 20.0F;
		// mpCost is charged as the mana cost at launch.
		this.source.setMp(this.source.getMp() - this.mpCost);
		// Effects cast by the hero's companions are drawn mirrored horizontally, and all others
		// are drawn as is.
		if (PalaceWarScreen.getInstance().getHero().getCompanions()
				.contains(this.source)) {
			this.flipY = false;
			this.flipX = true;
		} else {
			this.flipY = false;
			this.flipX = false;
		}

		// This default name is used only for types outside 0–11, which the switch remaps.
		String animName = "E_Light" + this.type + ".xani";
		switch (this.type) {
		case 0:
			animName = "E_Light2.xani";
			break;
		case 1:
			animName = "E_Light5.xani";
			break;
		case 2:
			animName = "E_Light6.xani";
			break;
		case 3:
			animName = "E_Light8.xani";
			break;
		case 4:
			animName = "E_Light5.xani";
			break;
		case 5:
			animName = "E_Light1.xani";
			break;
		case 6:
			animName = "E_Light9.xani";
			break;
		case 7:
			animName = "E_Light0.xani";
			break;
		case 8:
			animName = "E_Light7.xani";
			break;
		case 9:
			animName = "E_Light11.xani";
			break;
		case 10:
			animName = "E_Light10.xani";
			break;
		case 11:
			animName = "E_Light5.xani";
			// Type 11 uses the raw attack power, ignoring power and defense.
			this.strength = this.source.getAttackPower();
		}

		this.anim = (AnimationData) ScriptGameScreen.getAssetManager()
				.loadAndGet(animName, AnimationData.class);
		// The animation is reloaded and restarted on each launch, so the same effect object can be
		// fired again.
		this.anim.restart(0);
	}

	public final void draw(SpriteBatch batch) {
		if (this.anim != null) {
			this.anim.drawFrame(0, batch, this.position.x, this.position.y,
					1.0F, 1.0F, 0.0F, this.flipX, this.flipY);
		}
	}

	public final void setType(byte type) {
		this.type = type;
	}

	public final void setRateScale(float rateScale) {
		this.rateScale = rateScale;
	}

	public final void setPointCost(int pointCost) {
		this.pointCost = pointCost;
	}

	public final void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public final void setLearned(boolean learned) {
		this.learned = learned;
	}

	public final int getPointCost() {
		return this.pointCost;
	}

	public final void setIconX(float iconX) {
		this.iconX = iconX;
	}

	public final void setRequiredLevel(int requiredLevel) {
		this.requiredLevel = requiredLevel;
	}

	public final int getRequiredLevel() {
		return this.requiredLevel;
	}

	public final void setIconY(float iconY) {
		this.iconY = iconY;
	}

	public final void setPower(float power) {
		this.power = power;
	}

	public final boolean isLearned() {
		return this.learned;
	}

	public final float getIconX() {
		return this.iconX;
	}

	public final void setMpCost(float mpCost) {
		this.mpCost = mpCost;
	}

	public final float getIconY() {
		return this.iconY;
	}

	public final void setHpCost(float hpCost) {
		this.hpCost = hpCost;
	}

	public final String getExplanation() {
		return this.explanation;
	}

	/**
	 * Movement is one velocity step per call and is not scaled by delta, so speed follows the call
	 * rate. After a hit, anim is null and later calls do nothing until the next launch.
	 */
	public final void update(float delta) {
		if (this.anim != null) {
			this.anim.update(delta);
			this.position.x += this.velocity.x;
			this.position.y += this.velocity.y;
			if (this.type == 11) {
				// Type 11 drags the caster's render position along with the effect.
				this.source.setRenderPos(this.position.cpy());
			}

			float distance = (float) Math.hypot(
					this.position.x - this.target.renderPos.cpy().x,
					this.position.y - this.target.renderPos.cpy().y);
			if (this.target.equals(this.source)) {
				this.position.set(this.source.getRenderPos().cpy());
				distance = 0.0F;
			}

			// hit once the effect is close enough to its target
			if (distance <= 10.0F) {
				this.velocity.x = 0.0F;
				this.velocity.y = 0.0F;
				this.anim = null;
				this.finished = true;
				this.target.applyEffect(this.source, this.targets, this.type,
						this.strength);
			}

		}
	}

	public final float getMpCost() {
		return this.mpCost;
	}

	public final float getHpCost() {
		return this.hpCost;
	}
}
