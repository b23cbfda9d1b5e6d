package cn.zaldelor.game.battle;

import app.linked.SentinelList;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Projectile effect that flies from its source to its target at 20 units per tick and applies its
 * effect on arrival.
 */
public final class LightEffect {
	private String effectName;
	private int frameIndex;
	private boolean looping;
	private float speed;
	private float startX;
	private float startY;
	private float targetX;
	private float scale;
	private int duration;
	private byte type;
	private Vector2 position = new Vector2();
	private Vector2 velocity = new Vector2();
	private Unit source;
	private Unit target;
	private AnimationData anim;
	private SentinelList track;
	private float rateScale;
	private float baseY;
	private boolean finished = true;
	private boolean flipX, flipY;

	public final byte getType() {
		return this.type;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final void launch(Unit srcUnit, Unit destUnit, SentinelList trackNode) {
		this.target = destUnit;
		this.source = srcUnit;
		this.track = trackNode;
		// these types act on the caster itself
		if (this.type == 1 || this.type == 4 || this.type == 10) {
			this.target = srcUnit;
		}

		this.position.set(this.source.renderPos.cpy());
		// The effect's strength is computed before the rateScale default below, so a rateScale of
		// 0 contributes nothing to it.
		this.baseY = this.rateScale * this.scale + this.source.getAttackPower()
				- this.target.getDefensePower();
		if (this.rateScale <= 0.0F) {
			this.rateScale = 1.0F;
		}

		this.finished = false;
		Vector2 heading = this.target.renderPos.cpy()
				.sub(this.source.renderPos.cpy()).cpy();
		this.velocity.x = MathUtils.cosDeg(heading.angle()) * 20.0F;
		this.velocity.y = MathUtils.sinDeg(heading.angle()) * 20.0F;
		// startY is charged as the mana cost at launch.
		this.source.setMp(this.source.getMp() - this.startY);
		// Effects cast by the player's team are drawn mirrored horizontally.
		if (PalaceWarScreen.getInstance().getHero().getEffects()
				.contains(this.source)) {
			this.flipY = false;
			this.flipX = true;
		} else {
			this.flipY = false;
			this.flipX = false;
		}

		// This default name is used only for types outside 0-11.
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
			// Type 11 uses the raw attack power, ignoring scale and defense.
			this.baseY = this.source.getAttackPower();
		}

		this.anim = (AnimationData) ScriptGameScreen.getScene()
				.loadAndGet(animName, AnimationData.class);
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

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final void setEffectName(String effectName) {
		this.effectName = effectName;
	}

	public final void setLooping(boolean looping) {
		this.looping = looping;
	}

	public final int getDuration() {
		return this.duration;
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}

	public final void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	public final int getFrameIndex() {
		return this.frameIndex;
	}

	public final void setStartX(float startX) {
		this.startX = startX;
	}

	public final void setScale(float scale) {
		this.scale = scale;
	}

	public final boolean isLooping() {
		return this.looping;
	}

	public final float getSpeed() {
		return this.speed;
	}

	public final void setStartY(float startY) {
		this.startY = startY;
	}

	public final float getStartX() {
		return this.startX;
	}

	public final void setTargetX(float targetX) {
		this.targetX = targetX;
	}

	public final String getEffectName() {
		return this.effectName;
	}

	public final void update(float delta) {
		if (this.anim != null) {
			this.anim.update(delta);
			this.position.x += this.velocity.x;
			this.position.y += this.velocity.y;
			// Type 11 carries its source along with it.
			if (this.type == 11) {
				this.source.setRenderPos(this.position.cpy());
			}

			float distance = (float) Math.hypot(
					(double) (this.position.x - this.target.renderPos.cpy().x),
					(double) (this.position.y - this.target.renderPos.cpy().y));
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
				this.target.applyEffect(this.source, this.track, this.type,
						this.baseY);
			}

		}
	}

	public final float getStartY() {
		return this.startY;
	}

	public final float getTargetX() {
		return this.targetX;
	}
}
