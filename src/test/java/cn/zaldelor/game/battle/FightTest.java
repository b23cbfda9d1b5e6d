package cn.zaldelor.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import cn.zaldelor.game.palaceWar.PalaceWarActivity;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.script.lua.EventManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector3;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.host.Host;

/** The turn-based fight of level 1 (hall): the patrolling guard (1, 1) and the npc eunuch (2, 1). */
@RunWith(RobolectricTestRunner.class)
public class FightTest {
    /**
     * The screen is one shared instance, so each test has to clear what the previous test left
     * running.
     */
    private final PalaceWarScreen palace = PalaceWarScreen.getInstance();
    private Host host;
    private Hero hero;

    /** Starts the game and enters level 1 from the main menu's Start. */
    @Before
    public void enterLevel() {
        palace.stopAll();
        // the fighters list is static, and a test may stop while a fight is on
        BattleScreen.fighters.clear();
        // The 200 frames play the title sequence until the main menu can take taps.
        host = new Host().launch(PalaceWarActivity.class, new Intent()).frames(200);
        assertFalse(palace.hasSavedState());
        // The first tap opens the main menu and the second picks Start.
        host.tap(400, 240).frames(5).tap(400, 130).frames(5);
        // Seeding after entering the level makes every fight roll repeat from run to run.
        MathUtils.random = new RandomXS128(7);
        hero = palace.getHero();
    }

    @After
    public void freshRandom() {
        // MathUtils.random is static, so later tests get an unseeded generator again instead of
        // seed 7 or a fixed roll.
        MathUtils.random = new RandomXS128();
    }

    private Fighter actor(int subtype, int id) {
        for (Object unit : palace.getMapScene().getActors()) {
            if (((Unit) unit).getSubtype() == subtype && ((Unit) unit).getId() == id) {
                return (Fighter) unit;
            }
        }
        // The failure names the subtype and id, so a changed level script shows which actor went
        // missing.
        throw new AssertionError("no actor " + subtype + "," + id);
    }

    /** Calls game.fighting(subtype, id) as a script does. */
    private void fighting(double subtype, double id) {
        ConfigElement game = (ConfigElement) palace.getLuaState().getGlobals().get("game");
        palace.getLuaState().execute((ConfigNode) game.get("fighting"), subtype, id, null);
    }

    private boolean shows(String screen) {
        return Host.tree().contains(screen);
    }

    private boolean fighting() {
        return Host.tree().contains("  battle.BattleScreen");
    }

    /** Taps a map unit where the map camera shows it. */
    private void tapOnMap(Unit unit) {
        // The camera is private and read by reflection. project returns y-up screen coordinates
        // and host taps are y-down, so y is flipped against HEIGHT.
        OrthographicCamera camera = ReflectionHelpers.getField(palace.getMapScene(), "camera");
        Vector3 at = camera.project(new Vector3(unit.getPosition().x, unit.getPosition().y, 0));
        host.tap((int) at.x, Host.HEIGHT - (int) at.y);
    }

    private void framesUntil(java.util.function.BooleanSupplier done) {
        // The 300-frame cap makes a state that never comes fail the assert below instead of
        // hanging the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            host.frames(1);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the hero's first skill (icon at 330, 240) twice, after the overlay's intro. */
    private void skillTwice() {
        host.frames(30).tap(330, 240).tap(330, 240).frames(1);
    }

    /** Casts the first skill at the opponent on FIGHTINGPOS entry 4 until the fight is over. */
    private boolean winAgainst(Unit enemy) {
        boolean enemyActed = false;
        for (int round = 0; round < 6 && fighting(); round++) {
            // A shown GameScreen is the hero's turn; waiting for it or for the fight's end keeps a
            // round from starting mid-turn.
            framesUntil(() -> shows("GameScreen") || !fighting());
            if (!fighting()) {
                break;
            }
            float hp = hero.getHp();
            skillTwice();
            // If GameScreen is still shown, the cast was refused and the turn did not pass.
            assertFalse(shows("GameScreen"));
            // The target tap uses the same y flip as tapOnMap.
            host.tap(200, Host.HEIGHT - 200);
            framesUntil(() -> shows("GameScreen") || !fighting());
            // This counts only hp the hero lost while the enemy still stood, so a last blow that
            // ends the fight adds nothing.
            enemyActed |= enemy.getHp() > 0 && hero.getHp() < hp;
        }
        // Six rounds must be enough to finish the fight.
        assertFalse(fighting());
        return enemyActed;
    }

    @Test
    public void touchingAnEnemyStartsAFightThatSkillsWinAndThatLevelsTheHeroUp() {
        Fighter guard = actor(1, 1);
        tapOnMap(guard);
        framesUntil(() -> shows("GameScreen"));
        assertTrue(Gdx.input.getInputProcessor() instanceof GameScreen);

        // Mp 2 is below the skill's cost. A refused cast leaves mp, the guard's hp and the hero's
        // turn untouched.
        hero.setMp(2);
        skillTwice();
        assertEquals("\u9b54\u6cd5\u4e0d\u591f", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("GameScreen"));
        assertEquals(2f, hero.getMp(), 0f);
        assertEquals(guard.getMaxHp(), guard.getHp(), 0f);
        hero.setMp(hero.getMaxMp());

        assertTrue("the guard hits back on its turn", winAgainst(guard));
        assertEquals(-1, guard.getAnimState());
        // After the win, both sides are back at full hp.
        assertEquals(guard.getMaxHp(), guard.getHp(), 0f);
        assertEquals(hero.getMaxHp(), hero.getHp(), 0f);
        assertFalse(hero.getCompanions().contains(hero));
        // Two frames let the experience and the level-up apply.
        host.frames(2);
        // the guard's 100 experience reaches MAXExp 100
        assertEquals(2, hero.getLevel());
        assertEquals("Rank 2", hero.getTitle());
        assertEquals(0f, hero.getExp(), 0f);
        // Exp 100 minus MaxExp 100 leaves 0, and rank 2 needs 300.
        assertEquals(300f, hero.getMaxExp(), 0f);
        assertTrue(palace.hasSavedState());
    }

    /** Touching the eunuch opens its dialog; the dialog's end starts the duel through game.fighting. */
    private void duel(Fighter eunuch) {
        tapOnMap(eunuch);
        framesUntil(() -> shows("TextDialog"));
        // The dialog is paged at most six times and stops as soon as it closes.
        for (int i = 0; i < 6 && shows("TextDialog"); i++) {
            host.tap(400, 400).frames(2);
        }
        framesUntil(this::fighting);
    }

    @Test
    public void theNpcDuelFiresEventZeroForALossAndOneForAWin() {
        Fighter eunuch = actor(2, 1);
        // the eunuch acts first, so the hero falls in the frame the turn passes back to it
        eunuch.maxMp = 50;
        duel(eunuch);
        // the hero skips its turn and the eunuch's rush finishes it
        hero.setSkipTurns(1);
        hero.setHp(5);
        framesUntil(() -> !fighting());
        // A lost duel also ends with the hero at full hp.
        assertEquals(hero.getMaxHp(), hero.getHp(), 0f);
        assertEquals(1, eunuch.getAnimState());
        host.frames(5);
        assertFalse(shows("AnimationScene"));
        // Event 0 grants no skill points.
        assertEquals(0, hero.getSkillPoints());

        // event 0 took the script back to its first step, so the eunuch challenges again
        duel(eunuch);
        winAgainst(eunuch);
        host.frames(2);
        // event 1: the script plays the eunuch's face, whose end raises the story value by 2
        assertEquals(2, hero.getSkillPoints());
        assertTrue(palace.hasSavedState());
        assertEquals(1, hero.getLevel());
        // The eunuch's 50 experience stays below MaxExp 100, so the level stays 1.
        assertEquals(50f, hero.getExp(), 0f);
    }

    @Test
    public void turnsGoByMaxMpAndASkipCountCostsATurn() {
        Fighter guard = actor(1, 1);
        Fighter eunuch = actor(2, 1);
        // As the guard's companion, the eunuch joins the fight that fighting(1, 1) starts.
        guard.addCompanion(eunuch);
        guard.maxMp = 10;
        eunuch.maxMp = 30;
        hero.setSkipTurns(1);
        fighting(1, 1);
        // The eunuch's maxMp of 30 puts it before the guard's 10.
        assertEquals(java.util.Arrays.asList(hero, eunuch, guard), new java.util.ArrayList<Object>(BattleScreen.fighters));

        // the hero uses up its skip count; the eunuch acts next and, with no skill share, rushes
        framesUntil(() -> eunuch.getSkill() != null);
        assertEquals(0, hero.getSkipTurns());
        assertFalse(shows("GameScreen"));
        // Type 11 is the fallback rush that an actor with no skill share uses.
        assertEquals(11, eunuch.getSkill().getType());
        float hp = hero.getHp();
        framesUntil(() -> hero.getHp() < hp);
        // A rush takes exactly the attack power; the tolerance only absorbs float rounding.
        assertEquals(hp - eunuch.getAttackPower(), hero.getHp(), 0.001f);
        // then the guard, then the hero's turn again
        framesUntil(() -> shows("GameScreen"));
        assertEquals(3, guard.getAnimState());
        // The BattleScreen's first child is the skill overlay, and its caster shows whose turn it
        // is.
        assertEquals(hero, ReflectionHelpers.getField(((BattleScreen) palace.getChildren().toArray()[1]).getChildren().toArray()[0], "caster"));
    }

    private static void roll(float value) {
        // A fixed nextFloat makes every roll return the given value until @After replaces the
        // generator.
        MathUtils.random = new Random() {
            @Override
            public float nextFloat() {
                return value;
            }
        };
    }

    @Test
    public void anActorPicksAnOpenAffordableSkillWhenTheRollFallsInItsShare() {
        // probability {0.5}: skill 0 for a roll up to 0.5
        Fighter guard = actor(1, 1);
        LightEffect slap = (LightEffect) guard.getSkills().get((byte) 0);
        roll(0.5f);
        // A roll equal to the share still picks the skill; 0.6 is past it.
        assertEquals(0, guard.findReadySkill());
        roll(0.6f);
        assertEquals(-1, guard.findReadySkill());

        roll(0.1f);
        // The skill is refused when mp is one short of its cost.
        guard.setMp(slap.getMpCost() - 1);
        assertEquals(-1, guard.findReadySkill());
        guard.setMp(guard.getMaxMp());
        // Hp equal to the hp cost is also refused, so hp must exceed the cost.
        guard.setHp(slap.getHpCost());
        assertEquals(-1, guard.findReadySkill());
        guard.setHp(guard.getMaxHp());
        slap.setLearned(false);
        assertEquals(-1, guard.findReadySkill());

        // probability {}: no share, so the fight falls back on skill 11
        roll(0f);
        assertEquals(-1, actor(2, 1).findReadySkill());

        // probability {0.2, 0, 0.3, 0.1} from a level script: running totals 0.2, 0, 0.5, 0.6
        EventManager lua = palace.getLuaState();
        // The inner execute of load compiles the chunk and the outer one runs it.
        lua.execute((ConfigNode) lua.execute((ConfigNode) lua.getGlobals().get("load"), "game.createActor({type = 1, subtype = 3, id = 1,"
                + " npc = false, exp = 0, patrolRange = 0, probability = {0.2, 0, 0.3, 0.1}, x = 0, y = 0, prop = ActorProp('A_Maid.xani', 30)})", null, null), null, null, null);
        // The zero share is stored as 0 instead of the sum, while the total carries on: 0.2 + 0.3
        // = 0.5, then + 0.1 = 0.6.
        assertEquals(java.util.Arrays.asList(0.2f, 0f, 0.5f, 0.6f), new java.util.ArrayList<Object>(actor(3, 1).skillChances.values()));
    }
}
