/*
 * Runs a turn-based fight between the hero's companions and an opponent's companions, as a child
 * node of the palace war screen. The constructor gathers both sides into the static fighters list,
 * sorts them into turn order and puts each unit on a FIGHTINGPOS slot read from the Lua globals.
 * Each update advances the fighters and counts deaths, and ends the battle when a side is wiped
 * out. Once the acting and selected units are both back in state 3, it gives the turn at
 * activeUnitIndex either to the player, through a GameScreen child and a tap handled in onRelease,
 * or to the enemy's random choice. lateUpdate draws the scene, and onStop disposes the batch and
 * the font.
 */
package cn.zaldelor.game.battle;

import app.linked.SentinelList;
import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.battle2.MapScreen;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;

public final class BattleScreen
extends ActionNode
implements Action {
    /**
     * Static, so every instance shares it. It holds the units of both sides in turn order, and a
     * unit leaves it once its HP reaches 0.
     */
    public static SentinelList fighters = new SentinelList();
    Unit activeUnit;
    /**
     * The target for the player's turn, set by a tap in onRelease, or the acting unit itself for
     * self-side skills. It is cleared whenever any fighter dies.
     */
    Unit selected;
    /**
     * The unit most recently acted on; lateUpdate draws frame 82 above it.
     */
    Unit lastTarget;
    private GameScreen skillScreen;
    /**
     * Index into fighters of the unit whose turn is next; it wraps to 0 once it reaches the list
     * size.
     */
    private int activeUnitIndex;
    /**
     * Opponent-side deaths; playerKills counts hero-side deaths. Each is compared with its side's
     * companion count to decide the battle.
     */
    private int enemyKills;
    private int playerKills;
    private boolean battleOver;
    Hero battleHero;
    cn.zaldelor.game.battle2.BattleScreen battleScene;
    Unit battleOpponent;
    private com.badlogic.gdx.graphics.OrthographicCamera camera;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch;
    private com.badlogic.gdx.graphics.Texture backgroundFrame;
    private AnimationData systemAnimation;
    private com.badlogic.gdx.graphics.g2d.BitmapFont textFont;

    /**
     * Both leaders are added to their own companion lists so they fight too; they are removed again
     * when the battle ends.
     */
    public BattleScreen(Unit enemyAttacked) {
        int i;
        battleHero = PalaceWarScreen.getInstance().getHero();
        battleScene = PalaceWarScreen.getInstance().getMapScene();
        // The camera spans exactly one screen and is centred on it, so world coordinates run from
        // 0 to screenWidth and from 0 to screenHeight.
        this.camera = new com.badlogic.gdx.graphics.OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
        this.camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0.0f);
        this.camera.update();

        this.spriteBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        this.backgroundFrame = (com.badlogic.gdx.graphics.Texture) ScriptGameScreen.getAssetManager().loadAndGet("data/I_FightBack.png", com.badlogic.gdx.graphics.Texture.class);
        this.systemAnimation = (AnimationData) ScriptGameScreen.getAssetManager().loadAndGet("I_System.xani", AnimationData.class);
        // Frames 82 and 83 are the target marker and the active-unit marker drawn in lateUpdate.
        this.systemAnimation.restart(82);
        this.systemAnimation.restart(83);
        this.textFont = new com.badlogic.gdx.graphics.g2d.BitmapFont(com.badlogic.gdx.Gdx.files.internal("data/F_Text.fnt"), com.badlogic.gdx.Gdx.files.internal("data/F_Text.png"), false);
        this.textFont.getData().setScale(ScriptGameScreen.scaleX * 0.6f);
        // This runs before the two loops below, so both leaders are copied into fighters and given
        // slots along with their companions.
        enemyAttacked.addCompanion(enemyAttacked);
        battleHero.addCompanion(battleHero);
        this.battleOpponent = enemyAttacked;
        for (Unit t : (Iterable<Unit>) this.battleHero.getCompanions()) {
            fighters.add(t);
            // Every fighter starts in state 3, the state update waits for before it hands out a
            // turn.
            t.setAnimState((byte) 3);
        }
        for (Unit t : (Iterable<Unit>) enemyAttacked.getCompanions()) {
            fighters.add(t);
            t.setAnimState((byte) 3);
        }
        // order the fighters by their maximum MP
        for (i = 0; i < fighters.size(); ++i) {
            for (int j = i + 1; j < fighters.size(); ++j) {
                // This swaps whenever a later unit has more max MP, so the list ends in descending
                // order. For example, max MP 30, 50, 40 becomes 50, 30, 40 and then 50, 40, 30, so
                // the unit with 50 acts first.
                if (((Unit) fighters.get(i)).getMaxMp() < ((Unit) fighters.get(j)).getMaxMp()) {
                    Unit old = (Unit) fighters.get(i);
                    fighters.set(i, fighters.get(j));
                    fighters.set(j, old);
                }
            }
        }
        // slots from 1 hold the hero's side, slots from 4 the opponent's side
        ConfigElement fightingPos = (ConfigElement) PalaceWarScreen.getInstance().getLuaState().getGlobals().get("FIGHTINGPOS");
        for (i = 0; i < this.battleHero.getCompanions().size(); ++i) {
            // FIGHTINGPOS is indexed from 1, so companion 0 goes to slot 1 and companion 1 to slot
            // 2.
            ConfigElement slot = (ConfigElement) fightingPos.get(i + 1);
            float x = DataUtils.toNumber(slot.get("x")).floatValue();
            float y = DataUtils.toNumber(slot.get("y")).floatValue();
            ((Unit) this.battleHero.getCompanions().get(i)).renderPos.x = x;
            ((Unit) this.battleHero.getCompanions().get(i)).renderPos.y = y;
            ((Unit) this.battleHero.getCompanions().get(i)).slotPosition.x = x;
            ((Unit) this.battleHero.getCompanions().get(i)).slotPosition.y = y;
        }
        for (i = 0; i < enemyAttacked.getCompanions().size(); ++i) {
            float x;
            float y;
            // The opponent's companion 0 goes to slot 4, companion 1 to slot 5, and so on.
            ConfigElement slot = (ConfigElement) fightingPos.get(i + 4);
            x = DataUtils.toNumber(slot.get("x")).floatValue();
            y = DataUtils.toNumber(slot.get("y")).floatValue();
            ((Unit) enemyAttacked.getCompanions().get(i)).renderPos.x = x;
            ((Unit) enemyAttacked.getCompanions().get(i)).renderPos.y = y;
            ((Unit) enemyAttacked.getCompanions().get(i)).slotPosition.x = x;
            ((Unit) enemyAttacked.getCompanions().get(i)).slotPosition.y = y;
        }
    }

    @Override
    public final void update(float delta) {
        // the battle ends once either side has lost all of its units
        if (this.battleOpponent.npc) {
            if (this.enemyKills >= this.battleOpponent.getCompanions().size()) {
                fighters.clear();
                removeFromParent();
                PalaceWarScreen.getInstance().getMapScene().triggerEvent(null, 1);
                this.battleOver = true;
            }
            if (this.playerKills >= this.battleHero.getCompanions().size()) {
                fighters.clear();
                removeFromParent();
                PalaceWarScreen.getInstance().getMapScene().triggerEvent(null, 0);
                this.battleOver = true;
            }
            if (this.battleOver) {
                for (Unit t : (Iterable<Unit>) this.battleHero.getCompanions()) {
                    t.setAnimState((byte) 1);
                }
                for (Unit t : (Iterable<Unit>) this.battleOpponent.getCompanions()) {
                    t.setAnimState((byte) 1);
                }
            }
        } else {
            // Against a non-npc opponent, a win hides the opponent leader with state -1 while the
            // rest of its side returns to state 1. A loss sends the hero back to its home
            // position.
            if (this.enemyKills >= this.battleOpponent.getCompanions().size()) {
                for (Unit t : (Iterable<Unit>) this.battleOpponent.getCompanions()) {
                    if (t.equals(this.battleOpponent)) {
                        t.setAnimState((byte) -1);
                        continue;
                    }
                    t.setAnimState((byte) 1);
                }
                for (Unit t : (Iterable<Unit>) this.battleHero.getCompanions()) {
                    t.setAnimState((byte) 1);
                }
                fighters.clear();
                removeFromParent();
                this.battleOver = true;
            }
            if (this.playerKills >= this.battleHero.getCompanions().size()) {
                for (Unit t : (Iterable<Unit>) this.battleOpponent.getCompanions()) {
                    t.setAnimState((byte) 1);
                }
                for (Unit t : (Iterable<Unit>) this.battleHero.getCompanions()) {
                    t.setAnimState((byte) 1);
                }
                this.battleHero.getPosition().x = this.battleHero.getHomePosition().x;
                this.battleHero.getPosition().y = this.battleHero.getHomePosition().y;
                fighters.clear();
                removeFromParent();
                this.battleOver = true;
            }
        }
        // Everyone is healed to full and both leaders leave their own companion lists, so the next
        // battle starts clean.
        if (this.battleOver) {
            for (Unit t : (Iterable<Unit>) this.battleHero.getCompanions()) {
                t.setHp(t.getMaxHp());
                t.setMp(t.getMaxMp());
            }
            for (Unit t : (Iterable<Unit>) this.battleOpponent.getCompanions()) {
                t.setHp(t.getMaxHp());
                t.setMp(t.getMaxMp());
            }
            this.battleHero.getCompanions().remove(this.battleHero);
            this.battleOpponent.getCompanions().remove(this.battleOpponent);
        }
        if (this.camera != null) {
            this.camera.update();
        }
        this.systemAnimation.update(delta);
        // A fighter at 0 HP or below is counted as a kill for the side it belonged to. The side is
        // decided by whether the hero's companion list contains it.
        for (Unit t : (Iterable<Unit>) fighters) {
            t.update(delta);
            if (t.getHp() <= 0.0f) {
                fighters.remove(t);
                if (this.battleHero.getCompanions().contains(t)) {
                    ++this.playerKills;
                } else {
                    ++this.enemyKills;
                    // Each enemy killed adds its exp value to the hero's total.
                    this.battleHero.setExp(t.getExp() + this.battleHero.getExp());
                }
                // Clearing selected stops a dead unit from being used as the player's target.
                this.selected = null;
            }
        }
        // the hero's side lost its last unit above: the next frame ends the battle, and no enemy
        // may look for a hero target now
        if (this.playerKills >= this.battleHero.getCompanions().size()) return;
        // wait until both the selected and the acting unit are back in state 3
        if (this.selected != null && this.selected.getAnimState() != 3 || this.activeUnit != null && this.activeUnit.getAnimState() != 3) return;
        // This wraps the turn order. With five fighters, the turn after index 4 goes to index 0,
        // and the check also catches an index left past the end after deaths shrink the list.
        if (this.activeUnitIndex >= fighters.size()) {
            this.activeUnitIndex = 0;
        }
        this.activeUnit = (Unit) fighters.get(this.activeUnitIndex);
        // A hero-side unit means a player turn.
        if (this.battleHero.getCompanions().contains(this.activeUnit)) {
            // A non-zero skipTurns works as a countdown of turns to skip; one is used up each time the
            // unit's turn comes.
            if (this.activeUnit.getSkipTurns() != 0) {
                this.activeUnit.setSkipTurns(this.activeUnit.getSkipTurns() - 1);
            } else {
                // skillScreen is the child screen for the player's turn. It is made once per turn
                // and cleared after the action, which also lets lateUpdate show the target marker
                // again.
                if (this.skillScreen == null) {
                    this.skillScreen = new GameScreen(this.activeUnit);
                    this.addChild(this.skillScreen);
                    this.selected = null;
                }
                // Skill types 1, 4 and 10 need no target. applyEffect runs on the hero's own
                // companions and the turn ends at once, and the return skips the MP restore at the
                // bottom.
                if (this.activeUnit.getSkill() != null && (this.activeUnit.getSkill().getType() == 1 || this.activeUnit.getSkill().getType() == 4 || this.activeUnit.getSkill().getType() == 10)) {
                    this.selected = this.activeUnit;
                    this.activeUnit.applyEffect(this.activeUnit, this.battleHero.getCompanions(), this.activeUnit.getSkill().getType(), 0.0f);
                    this.activeUnit.markDirty();
                    this.skillScreen = null;
                    this.activeUnitIndex++;
                    this.activeUnit.setSkill(null);
                    return;
                }
                // the player has not picked a target yet
                if (this.selected == null) {
                    return;
                }
                // The chosen skill hits selected, with the opponent's companions passed along. The
                // turn then falls through to the MP restore and the index step.
                this.activeUnit.useSkill(this.selected, this.battleOpponent.getCompanions());
                this.activeUnit.markDirty();
                this.skillScreen = null;
                this.lastTarget = this.selected;
            }
        } else if (this.activeUnit.getSkipTurns() != 0) {
            this.activeUnit.setSkipTurns(this.activeUnit.getSkipTurns() - 1);
        } else {
            // A negative index means no skill is ready.
            byte skillIdx = this.activeUnit.findReadySkill();
            if (skillIdx < 0) {
                // no skill is ready: fall back to the one stored under key 11
                ((LightEffect) this.activeUnit.getSkills().get((byte) 11)).setRateScale(0.0f);
                this.activeUnit.setSkill((LightEffect) this.activeUnit.getSkills().get((byte) 11));
            } else {
                LightEffect skill = (LightEffect) this.activeUnit.getSkills().get(skillIdx);
                // These bounds form a square with a half-width of 180 around the screen centre.
                // For an 800-pixel width, x runs from 220 to 580.
                float minX = ScriptGameScreen.screenWidth / 2.0f - 230.0f + 50.0f;
                float maxX = ScriptGameScreen.screenWidth / 2.0f + 230.0f - 50.0f;
                float minY = ScriptGameScreen.screenHeight / 2.0f - 230.0f + 50.0f;
                float maxY = ScriptGameScreen.screenHeight / 2.0f + 230.0f - 50.0f;
                // The rate scale is 100 divided by the sum of the distance from the skill icon to
                // a random point in that square and a random whole number from 0 to 360. For
                // example, a distance of 140 plus 60 gives 100 / 200 = 0.5.
                skill.setRateScale(1.0f / ((float) Math.hypot(com.badlogic.gdx.math.MathUtils.random(minX, maxX) - skill.getIconX(), com.badlogic.gdx.math.MathUtils.random(minY, maxY) - skill.getIconY()) + com.badlogic.gdx.math.MathUtils.random(360)) * 100.0f);
                this.activeUnit.setSkill(skill);
            }
            Unit target;
            // pick a random fighter of the hero's side
            do {
                // MathUtils.random(n) includes n, so size() - 1 lets every index be drawn, and the
                // loop redraws until it lands on a hero-side unit.
                target = (Unit) fighters.get(com.badlogic.gdx.math.MathUtils.random(fighters.size() - 1));
            } while (!this.battleHero.getCompanions().contains(target));
            // For enemies only types 1 and 4 act on their own side. Type 10 goes through useSkill
            // against the random target.
            if (this.activeUnit.getSkill() != null && (this.activeUnit.getSkill().getType() == 1 || this.activeUnit.getSkill().getType() == 4)) {
                this.activeUnit.applyEffect(this.activeUnit, this.battleOpponent.getCompanions(), this.activeUnit.getSkill().getType(), 0.0f);
                this.activeUnit.markDirty();
                this.activeUnitIndex++;
                this.activeUnit.setSkill(null);
                return;
            }
            this.activeUnit.useSkill(target, this.battleHero.getCompanions());
            this.activeUnit.markDirty();
            this.lastTarget = target;
        }
        // every turn restores 10% of each fighter's maximum MP
        for (Unit unit : (Iterable<Unit>) fighters) {
            // For example, a fighter with max MP 80 gains 8 MP each turn.
            unit.setMp(unit.getMaxMp() * 0.1f + unit.getMp());
        }
        this.activeUnitIndex++;
    }

    @Override
    public final boolean onPress(int x, int y) {
        com.badlogic.gdx.math.Vector3 touch = new com.badlogic.gdx.math.Vector3(x, y, 0.0f);
        this.camera.unproject(touch);
        return false;
    }

    @Override
    public final void reset() {
        // This node takes input, and the back key is caught so it is delivered here instead of
        // going to the system.
        com.badlogic.gdx.Gdx.input.setInputProcessor(this);
        com.badlogic.gdx.Gdx.input.setCatchBackKey(true);
    }

    @Override
    public final void lateUpdate(float delta) {
        this.spriteBatch.setProjectionMatrix(this.camera.combined);
        this.spriteBatch.begin();

        this.spriteBatch.draw(this.backgroundFrame, -32.0f, 0.0f, this.backgroundFrame.getWidth(), this.backgroundFrame.getHeight());
        // The target marker is drawn 50 pixels above lastTarget, and only while no skill screen is
        // open, so it is hidden while the player chooses.
        if (this.lastTarget != null && this.skillScreen == null) {
            this.systemAnimation.drawFrame(82, this.spriteBatch, this.lastTarget.getRenderPos().cpy().x, this.lastTarget.getRenderPos().cpy().y + 50.0f, 0.8f, 0.7f, 0.0f, false, false);
        }
        if (this.activeUnit != null) {
            this.systemAnimation.drawFrame(83, this.spriteBatch, this.activeUnit.getRenderPos().cpy().x, this.activeUnit.getRenderPos().cpy().y, 1.0f, 1.0f, 0.0f, false, false);
        }
        for (Unit unit : (Iterable<Unit>) fighters) {
            unit.drawAt(this.spriteBatch, unit.renderPos.cpy().x, unit.renderPos.cpy().y);
            // Frame 8 is the button at the top-right corner that onRelease tests for opening the
            // map. It is drawn once for each fighter in this loop.
            this.systemAnimation.drawFrame(8, this.spriteBatch, ScriptGameScreen.screenWidth - 70, ScriptGameScreen.screenHeight - 60, 1.0f, 1.0f, 0.0f, false, false);
            // HP and MP bars are only shown while the unit stands on its slot
            if (unit.renderPos.x == unit.slotPosition.x) {
                // A bar's width scale is half the ratio, so full HP gives 0.5 and half HP 0.25.
                // The MP bar sits 5 pixels below the HP bar.
                this.systemAnimation.drawFrame(15, this.spriteBatch, unit.renderPos.cpy().x - 40.0f, unit.renderPos.cpy().y - 5.0f, unit.getHp() / unit.getMaxHp() * 0.5f, 0.2f, 0.0f, false, false);
                this.systemAnimation.drawFrame(16, this.spriteBatch, unit.renderPos.cpy().x - 40.0f, unit.renderPos.cpy().y - 10.0f, unit.getMp() / unit.getMaxMp() * 0.5f, 0.2f, 0.0f, false, false);
            }
        }
        this.spriteBatch.end();
    }

    @Override
    public final boolean onRelease(int x, int y) {
        com.badlogic.gdx.math.Vector3 touch = new com.badlogic.gdx.math.Vector3(x, y, 0.0f);
        this.camera.unproject(touch);
        // The tap is tested against the hit polygon of each opponent companion at its render
        // position. The first one hit becomes selected, which update then uses as the player's
        // target.
        for (Unit t : (Iterable<Unit>) this.battleOpponent.getCompanions()) {
            com.badlogic.gdx.math.Polygon hitArea = t.animation.getHitPolygon(t.frame, t.renderPos.cpy().x, t.renderPos.cpy().y);
            if (hitArea == null || !hitArea.contains(touch.x, touch.y)) continue;
            this.selected = t;
            return false;
        }
        // If no opponent was hit, a tap on the top-right frame-8 button opens a MapScreen, set up
        // with 1, as a child.
        com.badlogic.gdx.math.Polygon polygon = this.systemAnimation.getAttackPolygon(8, ScriptGameScreen.screenWidth - 70, ScriptGameScreen.screenHeight - 60, 1.0f, 1.0f, false);
        if (polygon != null && polygon.contains(touch.x, touch.y)) {
            MapScreen battleMap = new MapScreen();
            battleMap.setup(1);
            this.addChild(battleMap);
        }
        return false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // This disposes the batch and font this instance created. The background texture and the
        // animation came from the asset manager.
        this.spriteBatch.dispose();
        this.textFont.dispose();
    }
}
