/*
 * The player-controlled unit. The constructor loads its animations and reads the starting stage
 * from the Lua Player table. Each update advances the animations, raises the level once exp
 * reaches maxExp, and then runs a small state machine on animState: state 1 stops moving, state 2
 * walks toward touchPoint, and states 4 and 6 play the pending light effect or skill before
 * switching to 3. writeState and readState use one shared field order for saving and loading. The
 * per-skill learned flags that readState collects are pushed back onto the skills by load.
 */
package cn.zaldelor.game.battle;

import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;
import cn.zaldelor.game.hud.NumberRenderer;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Iterator;

public final class Hero extends Unit {
	private int stage;
	private Vector2 touchPoint;
	private boolean paused;
	private String title;
	private int skillPoints;
	private boolean active;
	private HashMap learnedFlags;
	private AnimationData systemAnim;
	/**
	 * Starts at -1 until a stage is recorded with setPreviousStage.
	 */
	private int previousStage = -1;
	private AnimationData doorAnim;

	public final int getPreviousStage() {
		return this.previousStage;
	}

	public final void setPreviousStage(int previousStage) {
		this.previousStage = previousStage;
	}

	/**
	 * Picks the frame from the direction in degrees and needs at least three entries. For example,
	 * 90 gives frames[2], 180 gives frames[0] mirrored, 270 gives frames[1], and 0 or 350 gives
	 * frames[0] unmirrored. In state 3 the frame is forced to frames[0], but the mirroring chosen
	 * above is kept.
	 */
	@Override
	public final void setFrames(byte[] frames) {
		this.flipped = false;
		if (this.direction >= 45 && this.direction < 135) {
			this.frame = frames[2];
		} else if (this.direction >= 135 && this.direction < 225) {
			this.frame = frames[0];
			this.flipped = true;
		} else if (this.direction >= 225 && this.direction < 315) {
			this.frame = frames[1];
		} else {
			this.frame = frames[0];
		}

		if (this.animState == 3) {
			this.frame = frames[0];
		}

	}

	public final void setTouchPosition(float x, float y) {
		// touchPoint is created in the constructor, so this only skips the update if that has not
		// happened.
		if (this.touchPoint != null) {
			this.touchPoint.x = x;
			this.touchPoint.y = y;
		}

	}

	/**
	 * Must read in exactly the order writeState writes. Any exception is printed and swallowed, so
	 * the fields read before the failure keep their new values and learnedFlags may be only partly
	 * filled.
	 */
	public final void readState(DataInputStream in) {
		try {
			this.stage = in.readInt();
			this.level = in.readInt();
			this.exp = in.readFloat();
			this.maxExp = in.readFloat();
			this.eloquence = in.readInt();
			this.mind = in.readInt();
			this.volition = in.readInt();
			this.knowledge = in.readInt();
			this.speed = in.readInt();
			this.skillPoints = in.readInt();
			// The count and the pairs come from the skills map at save time; learnedFlags is
			// applied to skills in load.
			int count = in.readInt();
			this.learnedFlags = new HashMap();

			for (int i = 0; i < count; ++i) {
				byte key = in.readByte();
				boolean learned = in.readBoolean();
				this.learnedFlags.put(Byte.valueOf(key), Boolean.valueOf(learned));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void writeState(DataOutputStream out) {
		try {
			out.writeInt(this.stage);
			out.writeInt(this.level);
			out.writeFloat(this.exp);
			out.writeFloat(this.maxExp);
			out.writeInt(this.eloquence);
			out.writeInt(this.mind);
			out.writeInt(this.volition);
			out.writeInt(this.knowledge);
			out.writeInt(this.speed);
			out.writeInt(this.skillPoints);
			// One byte key plus one learned flag per skill, preceded by the count.
			out.writeInt(this.skills.size());
			Iterator iterator = this.skills.keySet().iterator();

			while (iterator.hasNext()) {
				Byte key = (Byte) iterator.next();
				LightEffect effect = (LightEffect) this.skills.get(key);
				out.writeByte(key.byteValue());
				out.writeBoolean(effect.isLearned());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Hero() {
		// The hero starts at (screen width, screen height). The Lua global Player must exist, or
		// the player.get call below throws.
		this.animation = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet("A_Concubine7.xani", AnimationData.class);
		this.doorAnim = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet("I_Door.xani", AnimationData.class);
		this.position = new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		this.touchPoint = new Vector2();
		this.doorAnim.restart(1);
		this.animation.resetAll();
		ConfigElement player = (ConfigElement) PalaceWarScreen.getInstance().getLuaState().getGlobals().get("Player");
		if (player.get("level") != null) {
			this.stage = DataUtils.toNumber(player.get("level")).intValue();
		}

		this.systemAnim = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet("I_System.xani", AnimationData.class);
	}

	public final void setStage(int stage) {
		this.stage = stage;
	}

	/**
	 * Does nothing unless both animation and doorAnim are loaded. The level check runs even while
	 * paused.
	 */
	@Override
	public final void update(float delta) {
		if (this.animation != null && this.doorAnim != null) {
			this.animation.update(delta);
			this.doorAnim.update(delta);
			// level up once the gathered experience reaches the threshold
			if (!(this.exp < this.maxExp)) {
				// Raises at most one level per call, and any exp beyond maxExp is dropped.
				// Example: at level 1 with maxExp 100, the level becomes 2 and maxExp grows by
				// 2*100 to 300. Each derived stat is then base + level * its growing attribute,
				// and hp and mp are refilled to the new maxima.
				++this.level;
				this.eloquence += 2;
				this.mind += 2;
				this.volition += 4;
				this.knowledge += 5;
				this.attackPower = this.attack + this.level * this.eloquence;
				this.hp = this.baseHp + this.level * this.knowledge;
				this.mp = this.baseMp + this.level * this.volition;
				this.defensePower = this.defense + this.level * this.mind;
				this.maxExp += this.level * 100;
				this.exp = 0.0F;
				this.maxHp = this.hp;
				this.maxMp = this.mp;
				++this.speed;
				this.title = 
						DataUtils
								.asString(((ConfigElement) ((ConfigElement) PalaceWarScreen
										.getInstance().getLuaState().getGlobals().get("PlayerInfo"))
										.get("lv" + this.level)).get("name"));
				PalaceWarScreen.getInstance().onLevelUp();
			}

			if (!this.paused) {
				// A fresh touch while the map is panning re-aims and starts walking, except in
				// states 3, 4 and 6, so an effect, a skill or state 3 is not interrupted.
				if (this.animState != 6 && this.animState != 3 
						&& this.animState != 4 && Gdx.input.justTouched()
						&& PalaceWarScreen.getInstance().getMapScene().isPanning()) {
					this.updateAim();
					this.setAnimState((byte) 2);
				}

				switch (this.animState) {
				case 1:
					this.moveVector.x = 0.0F;
					this.moveVector.y = 0.0F;
					return;
				case 2:
					this.updateAim();
					this.moveAndCollide();
					// Stops once the point is within one step on either axis. Example: with
					// moveVector (3, -4) and a remaining distance of 3.5, 3.5 <= 4, so the state
					// switches to 1 instead of overshooting.
					float distance = (float) Math.hypot(this.touchPoint.x - this.position.x,
							this.touchPoint.y - this.position.y);
					if (distance <= Math.abs(this.moveVector.x) 
							|| distance <= Math.abs(this.moveVector.y)
							) {
						this.setAnimState((byte) 1);
					}
					break;
				case 4:
					if (this.lightEffect != null) {
						this.lightEffect.update(delta);
						if (this.lightEffect.isFinished(1)) {
							this.lightEffect = null;
							this.setAnimState((byte) 3);
							this.effectShown = false;
						}
					}
					return;
				case 6:
					if (this.skill != null) {
						this.skill.update(delta);
						if (this.skill.isFinished()) {
							this.skill = null;
							this.setAnimState((byte) 3);
							this.dirty = false;
						}
					}
					return;
				default:
					return;
				}

			}
		}
	}

	/**
	 * Aims moveVector from position toward touchPoint with length moveScale. direction stores its
	 * angle truncated to whole degrees, which setFrames then reads.
	 */
	private void updateAim() {
		Vector2 offset = this.touchPoint.cpy().sub(this.position.cpy());
		this.moveVector.x = MathUtils.cosDeg(offset.angle()) * this.moveScale;
		this.moveVector.y = MathUtils.sinDeg(offset.angle()) * this.moveScale;
		this.direction = (int) this.moveVector.cpy().angle();
	}

	@Override
	public final void draw(SpriteBatch batch) {
		if (this.animation != null) {
			this.animation.drawFrame(this.frame, batch, this.position.x, this.position.y,
					1.0F, 1.0F, 0.0F, this.flipped, false);
			// Also draws frame 1 of the door animation at the touch point as the walk target.
			this.doorAnim.drawFrame(1, batch, this.touchPoint.x, this.touchPoint.y,
					1.0F, 1.0F, 0.0F, false, false);
		}
	}

	@Override
	public final void drawAt(SpriteBatch batch, float x, float y) {
		if (this.animation != null) {
			// Always draws the hero mirrored here, unlike draw, which follows the flip chosen in
			// setFrames.
			this.animation.drawFrame(this.frame, batch, x, y, 1.0F, 1.0F, 0.0F, true, false);
			if (this.skill != null && !this.skill.isFinished()) {
				this.skill.draw(batch);
			}

			if (this.lightEffect != null && this.animState == 4) {
				this.lightEffect.drawFrame(1, batch, x, y, 1.0F, 1.0F, 0.0F,
						false, false);
			}

			if (this.animState == 4) {
				NumberRenderer
						.drawNumber((int) this.shownAmount, batch, x, y + 100.0F, 1.0F, 2);
				// Types 1, 4 and 10 show icon 71 and every other type shows 70. These are the same
				// three types that LightEffect.launch points back at the caster.
				int iconFrame = 70;
				if (this.actionType == 1) {
					iconFrame = 71;
				} else if (this.actionType == 4) {
					iconFrame = 71;
				} else if (this.actionType == 10) {
					iconFrame = 71;
				}

				this.systemAnim
						.drawFrame(iconFrame, batch, x - 30.0F, y + 100.0F, 1.0F, 1.0F, 0.0F, false, false);
			}
		}

	}

	/**
	 * Builds the hit area from the current frame, position and flip, so it changes as the hero
	 * turns or moves.
	 */
	public final com.badlogic.gdx.math.Polygon buildHitArea() {
		return this.animation
				.getAttackPolygon(this.frame, this.position.cpy().x, this.position.cpy().y, 1.0F, 1.0F, this.flipped);
	}

	@Override
	public final void load(ConfigElement role, ConfigElement data) {
		// A hero that comes from another level applies again the flags it holds now.
		if (this.skills.size() > 0) {
			// Snapshots the current skills' flags before super.load, so the reapply step below
			// restores them.
			this.learnedFlags = new HashMap();
			for (Object key : this.skills.keySet()) {
				this.learnedFlags.put(key, Boolean.valueOf(((LightEffect) this.skills.get(key)).isLearned()));
			}
		}
		super.load(role, data);
		if (!PalaceWarScreen.getInstance().hasSavedState()) {
			// With no saved state the threshold comes from the MAXExp entry. Otherwise maxExp is
			// left as it already is.
			this.maxExp = DataUtils.toNumber(data.get("MAXExp")).floatValue();
		} else if (this.learnedFlags != null) {
			for (Object key : this.skills.keySet()) {
				LightEffect effect = (LightEffect) this.skills.get(key);
				// Every current skill key must be in learnedFlags, or unboxing the missing value
				// throws.
				effect.setLearned(((Boolean) this.learnedFlags.get(key))
						.booleanValue());
			}
		}

		// PlayerInfo must have an lv entry for the current level with a name, or this throws;
		// update does the same lookup after each level-up.
		this.title = DataUtils
				.asString(((ConfigElement) ((ConfigElement) PalaceWarScreen.getInstance()
						.getLuaState().getGlobals().get("PlayerInfo")).get("lv"
						+ this.level)).get("name"));
		this.subtype = -2;
		this.id = -2;
		// Every load ends in state 1 with zero movement.
		this.setAnimState((byte) 1);
	}

	public final String getTitle() {
		return this.title;
	}

	public final void deactivate() {
		this.active = false;
	}

	public final int getStage() {
		return this.stage;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final int getSkillPoints() {
		return this.skillPoints;
	}

	public final void setSkillPoints(int skillPoints) {
		this.skillPoints = skillPoints;
	}
}
