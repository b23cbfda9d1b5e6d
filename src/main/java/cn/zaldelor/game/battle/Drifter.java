/*
 * Animates a decoration that enters from one screen edge, crosses the screen at a random
 * configured speed and starts again once it leaves. Its settings come from a Lua ConfigElement:
 * the animation path, a list of action frames, vx and vy ranges, a sway flag and the side it comes
 * from. The constructor only queues the animation for loading. update polls until it is loaded,
 * then fetches it and calls reset to pick a frame, rotation, velocity and start point. draw does
 * nothing until the animation exists.
 */
package cn.zaldelor.game.battle;

import app.math.RandomHelper;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.GameAssetManager;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;

public final class Drifter {
    private AnimationData animation;
    private String animationPath;
    private ConfigElement config;
    private com.badlogic.gdx.math.Vector2 position;
    private com.badlogic.gdx.math.Vector2 velocity;
    private int frameIndex;
    /**
     * Delta time gathered until a movement step is due.
     */
    private float frameTimer;
    private float swayTimer;
    private float rotation;
    private boolean flipped;
    private boolean sway;
    /**
     * The edge it enters from: 4 is the left, 8 the right, 16 the top (past screenHeight) and 32
     * the bottom (below 0).
     */
    private int fromSide;

    public Drifter(ConfigElement config) {
        this.config = config;
        this.animationPath = DataUtils.asString(this.config.get("animation"));
        ScriptGameScreen.getAssetManager().load(this.animationPath, AnimationData.class);
        this.position = new com.badlogic.gdx.math.Vector2();
        this.velocity = new com.badlogic.gdx.math.Vector2();
    }

    private void reset() {
        ConfigElement actions = (ConfigElement) this.config.get("action");
        this.rotation = RandomHelper.nextFloat();
        // The action list is indexed from 1, so random(size - 1) + 1 picks an entry from 1 to
        // size.
        this.frameIndex = DataUtils.toNumber(actions.get(com.badlogic.gdx.math.MathUtils.random(actions.size() - 1) + 1)).intValue();
        this.animation.restart(this.frameIndex);
        this.sway = (Boolean) this.config.get("sway");
        ConfigElement vx = (ConfigElement) this.config.get("vx");
        float vx1 = DataUtils.toNumber(vx.get(1)).floatValue();
        float vx2 = DataUtils.toNumber(vx.get(2)).floatValue();
        // Velocity is added whole on each step, not scaled by time, and both axes use scaleX.
        this.velocity.x = com.badlogic.gdx.math.MathUtils.random(vx1, vx2) * ScriptGameScreen.scaleX;
        ConfigElement vy = (ConfigElement) this.config.get("vy");
        float vy1 = DataUtils.toNumber(vy.get(1)).floatValue();
        float vy2 = DataUtils.toNumber(vy.get(2)).floatValue();
        this.velocity.y = com.badlogic.gdx.math.MathUtils.random(vy1, vy2) * ScriptGameScreen.scaleX;
        // box[2] and box[3] are used as the horizontal and vertical margins, so the start point
        // lies that far beyond the entry edge.
        float[] box = this.animation.getAttackBox(this.frameIndex);
        this.fromSide = DataUtils.toNumber(this.config.get("from")).intValue();
        // start just outside the screen edge the drifter enters from
        switch (this.fromSide) {
            case 4: {
                this.flipped = false;
                this.position.x = -box[2];
                this.position.y = com.badlogic.gdx.math.MathUtils.random(ScriptGameScreen.screenHeight);
                break;
            }
            case 8: {
                this.flipped = true;
                this.position.x = ScriptGameScreen.screenWidth + box[2];
                this.position.y = com.badlogic.gdx.math.MathUtils.random(ScriptGameScreen.screenHeight);
                break;
            }
            case 16: {
                this.flipped = false;
                this.position.x = com.badlogic.gdx.math.MathUtils.random(ScriptGameScreen.screenWidth);
                this.position.y = ScriptGameScreen.screenHeight + box[3];
                break;
            }
            case 32: {
                this.flipped = false;
                this.position.x = com.badlogic.gdx.math.MathUtils.random(ScriptGameScreen.screenWidth);
                this.position.y = -box[3];
                break;
            }
        }
    }

    public final void update(float delta) {
        if (this.animation == null) {
            GameAssetManager assetMgr = ScriptGameScreen.getAssetManager();
            if (!assetMgr.isLoaded(this.animationPath)) {
                return;
            }
            this.animation = assetMgr.get(this.animationPath, AnimationData.class);
            this.reset();
        }
        this.frameTimer += delta;
        // A step is taken once at least 0.02 seconds have gathered. At 60 frames per second (delta
        // about 0.0167), a step comes every second frame with about 0.033 seconds gathered.
        if (this.frameTimer < 0.02f) return;
        this.animation.update(this.frameTimer);
        this.position.add(this.velocity);
        if (this.sway) {
            this.swayTimer += this.frameTimer;
            // The limit is drawn again on every step, from 3 to 8 seconds. Drifters from the left
            // or right flip their vertical speed, and those from the top or bottom flip their
            // horizontal speed.
            if (this.swayTimer > com.badlogic.gdx.math.MathUtils.random(3.0f, 8.0f)) {
                this.swayTimer = 0.0f;
                switch (this.fromSide) {
                    case 4:
                    case 8: {
                        this.velocity.y *= -1.0f;
                        break;
                    }
                    case 16:
                    case 32: {
                        this.velocity.x *= -1.0f;
                        break;
                    }
                }
            }
        }
        float[] box = this.animation.getAttackBox(this.frameIndex);
        // respawn once the drifter has left the screen
        if (this.position.x > ScriptGameScreen.screenWidth + box[2] || this.position.x < -box[2] || this.position.y > ScriptGameScreen.screenHeight + box[3] || this.position.y < -box[3]) {
            this.reset();
        }
        // Time gathered past 0.02 is dropped, not carried into the next step.
        this.frameTimer = 0.0f;
    }

    public final void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch) {
        if (this.animation == null) return;
        this.animation.drawFrame(this.frameIndex, spriteBatch, this.position.x, this.position.y, 1.0f, 1.0f, this.rotation, this.flipped, false);
    }
}
