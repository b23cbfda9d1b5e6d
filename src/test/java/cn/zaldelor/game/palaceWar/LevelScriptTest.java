package cn.zaldelor.game.palaceWar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.game.battle.Hero;
import cn.zaldelor.game.battle.LightEffect;
import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.game.battle2.AnimationScene;
import cn.zaldelor.game.battle2.SceneActor;
import cn.zaldelor.game.battle2.TextDialog;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.script.lua.EventManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.host.Host;

/** The game.* callbacks as the level scripts use them, and the save file they and the HUD write. */
@RunWith(RobolectricTestRunner.class)
public class LevelScriptTest {
    /**
     * One screen serves every test, so each test stops it first.
     */
    private final PalaceWarScreen palace = PalaceWarScreen.getInstance();
    private Host host;

    @Before
    public void freshScreen() {
        palace.stopAll();
    }

    /** Launches the game and opens the title's menu. */
    private void menu() {
        // 200 frames of 50 ms give 10 s on the title before the tap at the screen's centre opens
        // the menu.
        host = new Host().launch(PalaceWarActivity.class, new Intent()).frames(200).tap(400, 240).frames(5);
    }

    /** Launches the game, opens the title's menu and starts the given stage. */
    private void enter(int stage) {
        menu();
        // Set before the tap on Start at (400, 130), which enters the hero's stage.
        palace.getHero().setStage(stage);
        host.tap(400, 130).frames(3);
    }

    private Unit actor(int subtype, int id) {
        for (Object o : palace.getMapScene().getActors()) {
            // Every map actor is cast to Unit. The method gives null when no unit has both
            // numbers.
            Unit unit = (Unit) o;
            if (unit.getSubtype() == subtype && unit.getId() == id) {
                return unit;
            }
        }
        return null;
    }

    /** The screen point (y down) that shows a world point of the map. */
    private Vector3 screen(float x, float y) {
        Vector3 point = palace.getMapScene().getCamera().project(new Vector3(x, y, 0));
        // The camera gives y up and touches take y down, so a projected y of 400 becomes 480 - 400
        // = 80.
        point.y = Host.HEIGHT - point.y;
        return point;
    }

    private <T> T child(Class<T> type) {
        // Gives only the first child of the type, or null when there is none.
        for (Object child : palace.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    /** Runs Lua code in the game's globals and gives its first result. */
    private Object lua(String code) {
        EventManager state = palace.getLuaState();
        ConfigNode load = (ConfigNode) state.getGlobals().get("load");
        // The global load compiles the code into a chunk, and the second execute runs it with no
        // arguments.
        return state.execute((ConfigNode) state.execute(load, code, null, null), null, null, null);
    }

    @Test
    public void dialogPagesThenFaceAnimationDriveTheStory() {
        enter(1);
        Hero hero = palace.getHero();
        Unit eunuch = actor(2, 1);
        Vector3 at = screen(eunuch.getPosition().x, eunuch.getPosition().y + 24);
        host.tap((int) at.x, (int) at.y).frames(10);
        TextDialog dialog = child(TextDialog.class);
        assertEquals("Eunuch", ReflectionHelpers.getField(dialog, "title"));
        assertTrue(hero.isPaused());
        // a touch held for three frames turns one page
        host.touch(MotionEvent.ACTION_DOWN, 400, 240).frames(3).touch(MotionEvent.ACTION_UP, 400, 240).frames(10);
        assertEquals("You", ReflectionHelpers.getField(dialog, "title"));
        assertNotNull(child(TextDialog.class));
        host.tap(400, 240);
        // past the last page: event(1, eunuch, 0) leaves script mode and starts the duel
        assertNull(child(TextDialog.class));
        assertFalse(hero.isPaused());
        cn.zaldelor.game.battle.BattleScreen duel = child(cn.zaldelor.game.battle.BattleScreen.class);
        assertNotNull(duel);

        // the duel is won, as the fight screen ends it
        duel.removeFromParent();
        palace.getMapScene().triggerEvent(null, 1);
        AnimationScene face = child(AnimationScene.class);
        // One frame so that the face has drawn and taken its position.
        host.frames(1);
        // drawn over the eunuch: its map point in screen space (y up)
        Vector3 over = palace.getMapScene().getCamera().project(new Vector3(eunuch.getPosition(), 0));
        Vector2 drawn = ReflectionHelpers.getField(face, "position");
        assertEquals(over.x, drawn.x, 0.5f);
        assertEquals(over.y, drawn.y, 0.5f);
        assertEquals(0, hero.getSkillPoints());
        assertFalse(palace.hasSavedState());
        // four entries of three ticks: the face ends, and event(1, eunuch, 0) raises the story
        // value by 2 and saves
        host.frames(30);
        assertNull(child(AnimationScene.class));
        // The story value is kept as the hero's skill points.
        assertEquals(2, hero.getSkillPoints());
        assertTrue(palace.hasSavedState());
        // entered again, as a door does: the story value tells the script that the duel is done
        palace.loadLevel(1);
        palace.resetLevel();
        host.frames(2);
        eunuch = actor(2, 1);
        at = screen(eunuch.getPosition().x, eunuch.getPosition().y + 24);
        host.tap((int) at.x, (int) at.y).frames(10);
        assertNull(child(TextDialog.class));
    }

    @Test
    public void gardenDriftersCompanionsAndInfo() {
        enter(2);
        Hero hero = palace.getHero();
        Unit maid = actor(3, 1);
        // four petals drift in from the right edge, leftward, once their animation has loaded
        Object[] petals = ReflectionHelpers.<java.util.List>getField(palace.getMapScene(), "effects").toArray();
        assertEquals(4, petals.length);
        // the asset manager reads the animation on its own thread: wait for it, not for frames
        cn.zaldelor.anim.ScriptGameScreen.getAssetManager().finishLoading();
        // At most 100 frames, so a load that never finishes ends the wait instead of hanging the
        // test.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(petals[3], "animation") == null; i++) {
            host.frames(1);
        }
        host.frames(1);
        // Each petal's x is taken before five more frames, and each must be smaller after them.
        float[] x = new float[petals.length];
        for (int i = 0; i < petals.length; i++) {
            x[i] = ReflectionHelpers.<Vector2>getField(petals[i], "position").x;
            // mid-height, so no petal leaves by the top or bottom (and starts again) while watched
            ReflectionHelpers.<Vector2>getField(petals[i], "position").y = 240;
        }
        host.frames(5);
        for (int i = 0; i < petals.length; i++) {
            assertTrue(ReflectionHelpers.<Vector2>getField(petals[i], "position").x < x[i]);
        }

        // touching the maid near the hero lets her join the party, the next touch lets her go
        Vector3 at = screen(maid.getPosition().x, maid.getPosition().y + 24);
        host.tap((int) at.x, (int) at.y);
        assertTrue(hero.getCompanions().contains(maid));
        at = screen(maid.getPosition().x, maid.getPosition().y + 24);
        host.tap((int) at.x, (int) at.y);
        assertFalse(hero.getCompanions().contains(maid));

        ConfigElement info = (ConfigElement) lua("local a, p = game.getActorInfo(3, 1), game.getPlayerInfo()\n"
            + "game.setStoryValue(7) game.setScriptMode(true) game.viewPoint(500, 300)\n"
            + "return {a.x, a.y, a.subtype, a.id, p.x, p.y, p.lv, p.subtype, p.id, game.getStoryValue().storyValue,"
            + " game.isScriptMode().mode, game.getActorInfo(9, 9) == nil}");
        Object[] expected = {300.0, 450.0, 3.0, 1.0, (double) hero.getPosition().x, (double) hero.getPosition().y,
            1.0, -2.0, -2.0, 7.0, true, true};
        for (int i = 0; i < expected.length; i++) {
            // Lua tables count from 1, and Lua numbers come back as Double, hence 3.0 for a
            // subtype.
            assertEquals(expected[i], info.get(i + 1));
        }
        // setStoryValue(7) shows up as the skill points, and setScriptMode(true) pauses the hero.
        assertEquals(7, hero.getSkillPoints());
        assertTrue(hero.isPaused());
        assertEquals(new Vector3(500, 300, 0), palace.getMapScene().getCamera().position);
    }

    /** The scene actors attached to the nodes of the tree. */
    private static void collect(java.util.Collection nodes, List<SceneActor> into) {
        for (Object node : nodes) {
            java.util.Collection actions = ReflectionHelpers.getField(node, "actions");
            // A node with no actions list counts as one with no actions.
            for (Object action : actions == null ? Arrays.asList() : actions) {
                into.add((SceneActor) action);
            }
            if (((ActionNode) node).getChildren() != null) {
                collect(((ActionNode) node).getChildren(), into);
            }
        }
    }

    @Test
    public void componentsOfEachKindDraw() {
        // the main menu adds a png and a text; the in-game menu a colour box, an xani and an xmod
        menu();
        host.pauseAndResume();
        List<SceneActor> parts = new ArrayList<>();
        collect(palace.getChildren(), parts);
        Set<String> kinds = new HashSet<>();
        for (SceneActor part : parts) {
            String kind = ReflectionHelpers.getField(part, "content").getClass().getSimpleName();
            kinds.add(kind);
            // renderCalls counts the batch's draw calls since its last begin, so 0 means the part
            // drew nothing.
            assertTrue(kind, ReflectionHelpers.<SpriteBatch>getField(part, "batch").renderCalls > 0);
        }
        assertEquals(new HashSet<>(Arrays.asList("Texture", "String", "Color", "AnimationData", "SpriteData")), kinds);
    }

    @Test
    public void savedHeroComesBackOnTheNextLaunchAndNewGameStartsClean() {
        enter(1);
        Hero hero = palace.getHero();
        // gathered experience reaches the threshold: level 2
        ReflectionHelpers.setField(hero, "exp", hero.getMaxExp());
        host.frames(1);
        assertEquals(2, hero.getLevel());
        // a skill learned and a story value, then HUD button 4
        ((LightEffect) hero.getSkills().get((byte) 4)).setLearned(true);
        lua("game.setStoryValue(3)");
        host.tap(680, 42);
        assertEquals("存档成功", ShadowToast.getTextOfLatestToast());
        // The last value, 3, is the story value, read back below through getSkillPoints.
        int[] stats = {hero.getLevel(), hero.getEloquence(), hero.getMind(), hero.getVolition(), hero.getKnowledge(),
            hero.getSpeed(), 3};

        palace.stopAll();
        menu();
        Hero loaded = palace.getHero();
        // A new Hero object, so the values below must come from the save file.
        assertTrue(loaded != hero);
        host.tap(400, 130).frames(3);
        assertEquals(1, loaded.getStage());
        assertArrayEquals(stats, new int[] {loaded.getLevel(), loaded.getEloquence(), loaded.getMind(),
            loaded.getVolition(), loaded.getKnowledge(), loaded.getSpeed(), loaded.getSkillPoints()});
        assertTrue(((LightEffect) loaded.getSkills().get((byte) 4)).isLearned());

        // in-game menu (HUD button 0), New Game, Yes, then the main menu's Exit, Yes, before any
        // level: nothing is saved, and the next launch's Start enters level 1 with a new hero
        host.tap(760, 40).tap(400, 290);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.frames(3).tap(400, 410).frames(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.frames(2);
        assertFalse(palace.hasSavedState());
        palace.stopAll();
        menu();
        host.tap(400, 130).frames(3);
        Hero fresh = palace.getHero();
        assertEquals(1, fresh.getStage());
        assertArrayEquals(new int[] {1, 5, 2, 4, 10, 0}, new int[] {fresh.getLevel(), fresh.getEloquence(),
            fresh.getMind(), fresh.getVolition(), fresh.getKnowledge(), fresh.getSkillPoints()});
        assertFalse(((LightEffect) fresh.getSkills().get((byte) 4)).isLearned());

        // a save cut short after the stage (2) counts as none: Start enters level 1 with a new hero
        Gdx.files.local("data_" + PalaceWarScreen.class.getName()).writeBytes(new byte[] {0, 0, 0, 2, 0, 0}, false);
        palace.stopAll();
        menu();
        host.tap(400, 130).frames(3);
        assertEquals(1, palace.getHero().getStage());
        assertEquals(1, palace.getHero().getLevel());
    }

    @Test
    public void otherActorTypesAndADialogOrFaceOverNoUnit() {
        enter(1);
        // type 0 is built as type 1 is
        lua("game.createActor({type = 0, subtype = 5, id = 1, npc = true, exp = 0, patrolRange = 0,"
            + " probability = {}, x = 300, y = 200, prop = ActorProp('A_Guard.xani', 30)})");
        assertNotNull(actor(5, 1));
        // no head animation and no such unit: the text still shows and a touch ends it
        lua("game.dialog({name = {subtype = 9, id = 9}, dialog = {{Head_align = 4, name = 'Nobody', content = 'Hi.'}}})");
        host.frames(1);
        assertNotNull(child(TextDialog.class));
        host.tap(400, 240);
        assertNull(child(TextDialog.class));
        // a face over no unit plays to its end, which releases its batch's mesh
        lua("game.playface({Animation = 'E_Face.xani', act = 0, name = {subtype = 9, id = 9}})");
        // Taken before the face ends, since the scene leaves the tree when it does.
        Object mesh = ReflectionHelpers.getField(ReflectionHelpers.getField(child(AnimationScene.class), "batch"), "mesh");
        host.frames(30);
        assertNull(child(AnimationScene.class));
        // libGDX lists managed meshes per Application in Mesh.meshes, and disposing a mesh takes
        // it out.
        assertFalse(ReflectionHelpers.<Map<Object, Array>>getStaticField(Mesh.class, "meshes").get(Gdx.app).contains(mesh, true));
    }
}
