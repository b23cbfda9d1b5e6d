/*
 * Shows a skill screen for the hero held by the palace-war screen: a background, an intro
 * animation, one icon per skill, the hero's skill points and a set of on-screen buttons. onPress
 * picks the skill under the touch and records which button is held. lateUpdate draws everything
 * from that state. onRelease acts on the button under the finger, either closing the screen or
 * spending points to learn the selected skill. These methods share selectedIndex, pressedId and
 * the buttons map, and all three place buttons with the same camera-relative formula, so hit areas
 * match what is drawn; reset must run before the screen receives touches.
 */
package cn.zaldelor.game.battle2;

import app.linked.LinkedMap;
import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.battle.Hero;
import cn.zaldelor.game.battle.LightEffect;
import cn.zaldelor.game.hud.NumberRenderer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.Set;

public final class BattleScreen2 extends ActionNode implements Action {
    
    /**
     * The hero is fetched once, when this object is constructed, so the palace-war screen must
     * already hold its hero at that point.
     */
    private Hero hero = cn.zaldelor.game.palaceWar.PalaceWarScreen.getInstance().getHero();
    
    private OrthographicCamera camera;
    
    private SpriteBatch batch;
    
    private Texture background;
    
    /**
     * Key of the selected skill in the hero's skill map, or -1 while nothing is selected;
     * onRelease only tries to learn when it is 0 or above.
     */
    private int selectedIndex = -1;
    
    private BitmapFont font;
    
    /**
     * Maps a button key to a Vector3 whose x and y are the button's screen position and whose z is
     * the system animation frame used both to draw it and to get its hit polygon. Key 0 is the
     * close button, present from construction; key 1 is the learn button, present only while an
     * unlearned skill is selected.
     */
    private LinkedMap buttons = new LinkedMap();
    
    /**
     * Key of the button currently held down, or -1 for none; the held button is drawn at 1.2 times
     * its scale.
     */
    private float pressedId = -1;
    
    private AnimationData systemAnim;
    
    private AnimationData skillAnim;
    
    public BattleScreen2() {
        // Disable action node
        deactivate();
        
        // Initialize other resources.
        camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
        // Centering the camera on half the screen size makes world coordinates equal screen
        // pixels, with the origin at the bottom left.
        camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0);
        camera.update();
        batch = new SpriteBatch();
        background = (Texture) ScriptGameScreen.getAssetManager().loadAndGet("data/I_BackGround.png", Texture.class);
        font = new BitmapFont(Gdx.files.internal("data/F_Text.fnt"),
                Gdx.files.internal("data/F_Text.png"), false);
        // Text scale follows the horizontal screen scale, so it is 0.4 at scaleX 1.
        font.getData().setScale(0.4f * ScriptGameScreen.scaleX);
        systemAnim = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet(
                "I_System.xani", AnimationData.class);
        skillAnim = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet(
                "I_Skill.xani", AnimationData.class);
        // Layer 0 of the skill animation is the intro; skill icons and labels are drawn only after
        // it has finished.
        skillAnim.restart(0);
        // The close button sits 55 pixels from the right edge and 45 up, drawn with frame 1.
        buttons.put(0, new Vector3(ScriptGameScreen.screenWidth - 55, 45, 1));
    }
    
    @Override
    public final void update(float dt) {
        camera.update();
        systemAnim.update(dt);
        // Once layer 0 finishes it is no longer advanced, so it stays on its last frame.
        if (!skillAnim.isFinished(0)) {
            skillAnim.update(dt);
        }
    }
    
    @Override
    public final boolean onPress(int x, int y) {
        Vector3 touch = new Vector3(x, y, 0);
        // Touch coordinates have y pointing down; unproject turns them into the world coordinates
        // the icons are drawn in.
        camera.unproject(touch);
        for (Byte key : (Set<Byte>) hero.getSkills().keySet()) {
            LightEffect lightEffect = (LightEffect) hero.getSkills().get(key);
            // Frame 81 is the learned-icon frame; its polygon at each icon position serves as the
            // hit area for every skill, learned or not.
            com.badlogic.gdx.math.Polygon polygon = systemAnim.getAttackPolygon(
                    81,
                    lightEffect.getIconX(),
                    lightEffect.getIconY(), 1f, 1f, false);
            if (polygon != null) {
                if (polygon.contains(touch.x, touch.y)) {
                    selectedIndex = key;
                    // A learned skill needs no learn button, so that button is removed; an
                    // unlearned skill gets the learn button at the bottom center with frame 74,
                    // and restart(74) replays that frame's animation.
                    if (lightEffect.isLearned()) {
                        if (buttons.containsKey(1)) {
                            buttons.remove(1);
                        }
                    } else {
                        buttons.put(1, new Vector3(ScriptGameScreen.screenWidth / 2, 45, 74));
                        systemAnim.restart(74);
                    }
                    // Only the first skill whose icon contains the touch is selected.
                    break;
                }
            }
        }
        for (Integer key : (Set<Integer>) buttons.keySet()) {
            Vector3 button = (Vector3) buttons.get(key);
            // Button positions are stored relative to the viewport and shifted by camera position
            // and zoom. With the camera centered on an 800-wide screen at zoom 1, a button at x
            // 745 maps to 400 - (400 - 745) = 745.
            com.badlogic.gdx.math.Polygon polygon = systemAnim.getAttackPolygon(
                    (int) button.z,
                    camera.position.x - (camera.viewportWidth / 2 - button.x)
                            * camera.zoom,
                    camera.position.y - (camera.viewportHeight / 2 - button.y)
                            * camera.zoom, 1, 1,
                    false);
            if (polygon != null) {
                if (polygon.contains(touch.x, touch.y)) {
                    // If several button polygons contain the touch, the last one in map order
                    // wins.
                    pressedId = key;
                }
            }
        }
        // Returns false in every case, so the result never reports whether a skill or button was
        // hit.
        return false;
    }
    
    @Override
    public final void reset() {
        // Routes touches to this node's onPress and onRelease, and keeps the back key from being
        // handled by the system.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }
    
    @Override
    public final void lateUpdate(float dt) {
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // The background is drawn at its own size, shifted 32 pixels to the left.
        batch.draw(background, -32, 0f, background.getWidth(),
                background.getHeight());
        skillAnim.drawFrame(0, batch, ScriptGameScreen.screenWidth / 2,
                ScriptGameScreen.screenHeight / 2, 1.0f, 1.0f, 0f, false,
                false);
        for (Integer key : (Set<Integer>) buttons.keySet()) {
            Vector3 button = (Vector3) buttons.get(key);
            systemAnim.drawFrame(
                    (int) button.z,
                    batch,
                    camera.position.x - (camera.viewportWidth / 2 - button.x)
                            * camera.zoom,
                    camera.position.y - (camera.viewportHeight / 2 - button.y)
                            * camera.zoom,
                    pressedId == key ? 1.2f : 1, pressedId == key ? 1.2f : 1f,
                    0f, false, false);
        }
        // The hero's remaining skill points are drawn near the bottom-left corner.
        NumberRenderer.drawNumber(hero.getSkillPoints(), batch, 20, 30, 1, 0);
        // Until layer 0 finishes, only the background, the intro, the buttons and the points are
        // shown.
        if (skillAnim.isFinished(0)) {
            for (Byte key : (Set<Byte>) hero.getSkills().keySet()) {
                LightEffect lightEffect = (LightEffect) hero.getSkills().get(key);
                if (selectedIndex == key) {
                    // For the selected skill, the explanation is wrapped in a box starting at x 10
                    // with width screenWidth / 2 - 250, and frame 84 is drawn under its icon as a
                    // highlight.
                    font.draw(batch, lightEffect.getExplanation(), 10, ScriptGameScreen.screenHeight / 2.0f + 50, ScriptGameScreen.screenWidth / 2.0f - 250, com.badlogic.gdx.utils.Align.left, true);
                    systemAnim.drawFrame(84, batch, lightEffect.getIconX(), lightEffect.getIconY(), 1, 1, 0, false, false);
                }
                // Learned skills use frame 81 and unlearned ones use frame 73.
                int frame = 81;
                if (!lightEffect.isLearned()) {
                    frame = 73;
                }
                systemAnim.drawFrame(frame, batch, lightEffect.getIconX(),
                        lightEffect.getIconY(), 1, 1, 0, false, false);
            }
            // Labels are drawn in a second pass, so no icon drawn later covers an earlier label.
            for (Byte key : (Set<Byte>) hero.getSkills().keySet()) {
                LightEffect lightEffect = (LightEffect) hero.getSkills()
                        .get(key);
                // Each label is the constant at the skill key plus 13, so skill 2 reads constant
                // 15; it is centered on the icon using its measured width and height.
                String label = ScriptGameScreen.getConstant(key + 13);
                font.draw(batch, label, lightEffect.getIconX() - new com.badlogic.gdx.graphics.g2d.GlyphLayout(font, label).width / 2, lightEffect.getIconY() + new com.badlogic.gdx.graphics.g2d.GlyphLayout(font, label).height / 2);
            }
            // Both branches end the batch begun above.
            batch.end();
        } else {
            batch.end();
        }
    }
    
    @Override
    public final boolean onRelease(int x, int y) {
        Vector3 touch = new Vector3(x, y, 0);
        camera.unproject(touch);
        for (Integer key : (Set<Integer>) buttons.keySet()) {
            Vector3 button = (Vector3) buttons.get(key);
            com.badlogic.gdx.math.Polygon polygon = systemAnim.getAttackPolygon(
                    (int) button.z,
                    camera.position.x - (camera.viewportWidth / 2 - button.x)
                            * camera.zoom,
                    camera.position.y - (camera.viewportHeight / 2 - button.y)
                            * camera.zoom, 1, 1,
                    false);
            if (polygon != null) {
                if (polygon.contains(touch.x, touch.y)) {
                    switch (key) {
                        // Button 0 removes this screen from its parent.
                        case 0:
                            removeFromParent();
                            break;
                        case 1: {
                            // Learning happens only with a skill selected and only if that skill
                            // is not yet learned.
                            if (selectedIndex >= 0) {
                                for (Byte skillKey : (Set<Byte>) hero.getSkills().keySet()) {
                                    if (skillKey == selectedIndex) {
                                        LightEffect lightEffect = (LightEffect) hero.getSkills().get(skillKey);
                                        if (!lightEffect.isLearned()) {
                                            // A skill that costs more points than the hero has, or
                                            // needs a higher level, is skipped and the learn
                                            // button stays. Otherwise it is marked learned and its
                                            // cost subtracted, so 5 points and a cost of 3 leave
                                            // 2, and the learn button is removed.
                                            if (hero.getSkillPoints() < lightEffect.getPointCost()) {
                                                continue;
                                            }
                                            if (hero.getLevel() < lightEffect.getRequiredLevel()) {
                                                continue;
                                            }
                                            lightEffect.setLearned(true);
                                            hero.setSkillPoints(hero.getSkillPoints() - lightEffect.getPointCost());
                                            buttons.remove(1);
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Every release ends the press highlight, on a button or elsewhere.
        pressedId = -1f;
        return false;
    }
    
    @Override
    public final void onStop() {
        super.onStop();
        // Animations, background, batch and font are released. The null checks together with the
        // nulling below make a second onStop harmless.
        if (skillAnim != null) {
            ScriptGameScreen.getAssetManager().unloadObject(skillAnim);
            ScriptGameScreen.getAssetManager().unloadObject(systemAnim);
            batch.dispose();
            font.dispose();
        }
        if (background != null) {
            ScriptGameScreen.getAssetManager().unloadObject(background);
        }
        skillAnim = null;
        background = null;
    }
}
