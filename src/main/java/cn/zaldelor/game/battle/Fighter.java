/*
 * Moves a unit through numbered animation states on the map and in battle. update switches on
 * animState. State 1 holds npc units still and moves the others into state 2, which patrols,
 * chases the hero and moves with collision. States 4 and 6 play a light effect or a skill until it
 * finishes and then return to state 3, the state BattleScreen waits for before the next turn. load
 * reads the unit's stats, with data able to override role for patrolRange and probability. drawAt
 * draws the unit in battle, adding a number and a status icon while it is in state 4.
 */
package cn.zaldelor.game.battle;

import java.util.Collection;

import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.hud.NumberRenderer;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;

/**
 * Map and battle unit. Outside battle it patrols around homePosition and starts a BattleScreen
 * when its attack polygon touches the hero.
 */
public final class Fighter
extends Unit {
    /**
     * The largest offset from homePosition on each axis before the unit turns back, and also the
     * radius around home that starts a chase.
     */
    private float patrolRange;
    /**
     * Source of the status icons, frames 70 and 71.
     */
    private AnimationData statusAnimation;

    public Fighter(byte subtype) {
        this.subtype = subtype;
        this.statusAnimation = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet("I_System.xani", AnimationData.class);
    }

    @Override
    public final void update(float delta) {
        // In state -1 the unit is frozen, and draw hides it as well.
        if (this.animation == null || this.animState == -1) return;
        this.animation.update(delta);
        switch (this.animState) {
            case 1: {
                // Npc units stand still in state 1; the others go to state 2, which is patrol.
                if (this.npc) {
                    this.moveVector.x = 0.0f;
                    this.moveVector.y = 0.0f;
                    break;
                } else {
                    this.setAnimState((byte) 2);
                    break;
                }
            }
            case 2: {
                if (!this.npc) {
                    // turn back when the unit leaves its patrol range
                    if (this.position.x - this.homePosition.x >= this.patrolRange) {
                        this.moveVector.x = -this.patrolVelocity.x;
                        this.direction = 4;
                        this.setDirection(this.direction);
                    } else if (this.position.x - this.homePosition.x <= -this.patrolRange) {
                        this.moveVector.x = this.patrolVelocity.x;
                        this.direction = 8;
                        this.setDirection(this.direction);
                    }
                    if (this.position.y - this.homePosition.y >= this.patrolRange) {
                        this.moveVector.y = -this.patrolVelocity.y;
                        this.direction = 32;
                        this.setDirection(this.direction);
                    } else if (this.position.y - this.homePosition.y <= -this.patrolRange) {
                        this.moveVector.y = this.patrolVelocity.y;
                        this.direction = 16;
                        this.setDirection(this.direction);
                    }
                    // When the path is blocked, the unit reverses along its current direction.
                    if (this.isPathBlocked()) {
                        switch (this.direction) {
                            case 4: {
                                this.direction = 8;
                                this.moveVector.x = this.patrolVelocity.x;
                                break;
                            }
                            case 8: {
                                this.direction = 4;
                                this.moveVector.x = -this.patrolVelocity.x;
                                break;
                            }
                            case 16: {
                                this.direction = 32;
                                this.moveVector.y = -this.patrolVelocity.y;
                                break;
                            }
                            case 32: {
                                this.direction = 16;
                                this.moveVector.y = this.patrolVelocity.y;
                                break;
                            }
                        }
                        this.setDirection(this.direction);
                    }
                    Hero hero = PalaceWarScreen.getInstance().getHero();
                    // chase the hero once it comes within the patrol range
                    if (Math.hypot(this.homePosition.x - hero.getPosition().cpy().x, this.homePosition.y - hero.getPosition().cpy().y) <= this.patrolRange) {
                        com.badlogic.gdx.math.Vector2 toHero = hero.getPosition().cpy().sub(this.position.cpy());
                        // The chase runs at twice the patrol speed along the angle to the hero. A
                        // hero straight toward positive x gives angle 0 and a move vector of (2 *
                        // vx, 0).
                        this.moveVector.x = com.badlogic.gdx.math.MathUtils.cosDeg(toHero.angle()) * this.patrolVelocity.x * 2.0f;
                        this.moveVector.y = com.badlogic.gdx.math.MathUtils.sinDeg(toHero.angle()) * this.patrolVelocity.y * 2.0f;
                        this.chase(hero);
                        this.setDirection(this.direction);
                        com.badlogic.gdx.math.Polygon heroBounds = hero.buildHitArea();
                        com.badlogic.gdx.math.Polygon bounds = this.animation.getAttackPolygon(this.frame, this.position.x, this.position.y, 1.0f, 1.0f, false);
                        // BattleScreen's constructor puts this unit in state 3, so after that
                        // neither this state check nor the switch lets a second battle be added on
                        // later frames.
                        if (this.animState != 6 && this.animState != 3 && this.animState != 4 && com.badlogic.gdx.math.Intersector.overlapConvexPolygons(heroBounds, bounds)) {
                            PalaceWarScreen.getInstance().addChild(new BattleScreen(this));
                        }
                    }
                }
                this.moveAndCollide();
                break;
            }
            case 4: {
                // State 4 waits for the light effect to finish its frame 1, then returns to 3.
                if (this.lightEffect == null) break;
                this.lightEffect.update(delta);
                if (!this.lightEffect.isFinished(1)) break;
                this.lightEffect = null;
                this.setAnimState((byte) 3);
                this.effectShown = false;
                break;
            }
            case 6: {
                // State 6 plays the skill set during the turn, then returns to 3 and clears the
                // dirty flag set by markDirty in BattleScreen.
                if (this.skill == null) break;
                this.skill.update(delta);
                if (!this.skill.isFinished()) break;
                this.skill = null;
                this.setAnimState((byte) 3);
                this.dirty = false;
                break;
            }
        }
    }

    @Override
    public final void load(ConfigElement role, ConfigElement data) {
        super.load(role, data);
        this.id = DataUtils.toNumber(role.get("id")).intValue();
        this.npc = (Boolean) role.get("npc");
        this.animation = AnimationData.load(DataUtils.asString(data.get("ani_file")).toString());
        this.animation.restart(0);
        this.exp = DataUtils.toNumber(role.get("exp")).floatValue();
        // A value in data wins over the one in role.
        if (data.get("patrolRange") != null) {
            this.patrolRange = DataUtils.toNumber(data.get("patrolRange")).intValue();
        } else {
            this.patrolRange = DataUtils.toNumber(role.get("patrolRange")).intValue();
        }
        ConfigElement probabilities = data.get("probability") != null ? (ConfigElement) data.get("probability") : (ConfigElement) role.get("probability");
        // non-zero probabilities are stored as running totals
        for (byte i = 0; i < probabilities.size(); ++i) {
            float probability = DataUtils.toNumber(probabilities.get(i + 1)).floatValue();
            if (probability != 0.0f) {
                float total = 0.0f;
                // The total is the largest value stored so far. Probabilities 0.2, 0 and 0.3 give
                // key 0 → 0.2, key 1 → 0 and key 2 → 0.5, and the keys start at 0 although the
                // config starts at 1.
                for (Float value : (Collection<Float>) this.skillChances.values()) {
                    total = Math.max(value, total);
                }
                this.skillChances.put(i, total + probability);
            } else {
                this.skillChances.put(i, probability);
            }
        }
        // Patrol speed equals moveScale on both axes, and the move vector starts at that speed.
        this.patrolVelocity.x = this.moveScale;
        this.patrolVelocity.y = this.moveScale;
        this.moveVector.set(this.patrolVelocity);
        this.setAnimState((byte) 1);
    }

    @Override
    public final void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch) {
        if (this.animation == null || this.animState == -1) return;
        this.animation.drawFrame(this.frame, spriteBatch, this.position.x, this.position.y, 1.0f, 1.0f, 0.0f, this.flipped, false);
    }

    @Override
    public final void drawAt(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, float x, float y) {
        if (this.animation == null) return;
        // Hero-side units are drawn flipped, so the two sides face opposite ways.
        boolean heroTeam = PalaceWarScreen.getInstance().getHero().getCompanions().contains(this);
        this.animation.drawFrame(this.frame, spriteBatch, x, y, 1.0f, 1.0f, 0.0f, heroTeam, false);
        if (this.skill != null && !this.skill.isFinished()) {
            this.skill.draw(spriteBatch);
        }
        if (this.animState == 4 && this.lightEffect != null) {
            this.lightEffect.drawFrame(1, spriteBatch, x, y, 1.0f, 1.0f, 0.0f, false, false);
        }
        if (this.animState == 4) {
            // The number is drawn 100 pixels above the unit. The icon is frame 71 for action types
            // 1, 4 and 10 and frame 70 for the others.
            NumberRenderer.drawNumber((int) this.shownAmount, spriteBatch, x, y + 100.0f, 1.0f, 2);
            int frameId = this.actionType != 1 && this.actionType != 4 && this.actionType != 10 ? 70 : 71;
            this.statusAnimation.drawFrame(frameId, spriteBatch, x - 30.0f, y + 100.0f, 1.0f, 1.0f, 0.0f, false, false);
        }
    }

    @Override
    public final void setFrames(byte[] frames) {
        // Both horizontal directions use frames[0], and direction 4 flips it. Direction 16 uses
        // frames[2] and 32 uses frames[1], while state 3 forces frames[0] and keeps any flip
        // already set.
        this.flipped = false;
        switch (this.direction) {
            case 4: {
                this.frame = frames[0];
                this.flipped = true;
                break;
            }
            case 8: {
                this.frame = frames[0];
                break;
            }
            case 16: {
                this.frame = frames[2];
                break;
            }
            case 32: {
                this.frame = frames[1];
                break;
            }
        }
        if (this.animState == 3) {
            this.frame = frames[0];
        }
    }
}
