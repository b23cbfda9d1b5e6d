package cn.zaldelor.game.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import cn.telvebex.ui.GameOpenActivity;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.SoundManager;
import cn.zaldelor.anim.TileMap;
import cn.zaldelor.game.battle.Hero;
import cn.zaldelor.game.battle.LightEffect;
import cn.zaldelor.game.battle.Unit;
import cn.zaldelor.game.palaceWar.PalaceWarActivity;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.host.Host;

/** The map scene of level 1 (data/level0_1.luac): entering, walking, touching, doors and the HUD. */
@RunWith(RobolectricTestRunner.class)
public class MapSceneTest {
    private final PalaceWarScreen palace = PalaceWarScreen.getInstance();
    private Host host;
    private Hero hero;
    private BattleScreen scene;

    /** Launches the game, opens the main menu and picks its first item, Start. */
    @Before
    public void enterLevel() {
        palace.stopAll();
        // This is set before launch, so the level starts with its music on.
        GameOpenActivity.musicEnabled = true; // the opening screen's Yes
        host = new Host().launch(PalaceWarActivity.class, new Intent()).frames(200);
        host.tap(400, 240).frames(5);
        // The first tap opens the main menu and the second picks Start.
        host.tap(400, 130).frames(3);
        hero = palace.getHero();
        scene = palace.getMapScene();
    }

    /** Where a map point shows on the screen (scripts use y-up map coordinates). */
    private int[] screen(float x, float y) {
        Vector3 cam = scene.getCamera().position;
        // The 800x480 screen is centred on the camera, with y flipped. With the camera at (400,
        // 240), map point (160, 200) taps at (160, 280).
        return new int[] {Math.round(x - cam.x + 400), Math.round(480 - (y - cam.y + 240))};
    }

    /** Taps a map point and lets the hero walk for the given frames. */
    private void walk(float x, float y, int frames) {
        int[] at = screen(x, y);
        host.tap(at[0], at[1]).frames(frames);
    }

    private Object lua(String function, Object a, Object b) {
        ConfigElement game = (ConfigElement) palace.getLuaState().getGlobals().get("game");
        return palace.getLuaState().execute((ConfigNode) game.get(function), a, b, null);
    }

    private String top() {
        Object[] children = palace.getChildren().toArray();
        // The last child is the topmost screen.
        return children[children.length - 1].getClass().getSimpleName();
    }

    @Test
    public void startEntersTheLevelWhereInitPutsTheHeroAndPlaysTheLevelMusic() {
        assertEquals("BattleScreen", top());
        // init made the hero, the guard and the eunuch, the door and the map
        assertEquals(3, scene.getActors().size());
        assertTrue(scene.getActors().contains(hero));
        assertEquals(1024, scene.getMapData().getPixelWidth());
        assertEquals(new Vector2(160, 200), hero.getPosition());
        Music[] tracks = ReflectionHelpers.getField(SoundManager.getInstance(), "tracks");
        assertTrue(tracks[2].isPlaying());
        assertFalse(tracks[1].isPlaying());
    }

    @Test
    public void aTouchWalksTheHeroUntilABlockedTileAndTheCameraFollowsInsideTheMap() {
        walk(500, 200, 90);
        // The 4-pixel tolerance allows a walk to end up to one step past the target.
        assertEquals(500, hero.getPosition().x, 4);
        assertEquals(200, hero.getPosition().y, 4);
        // Away from the map edges, the camera keeps the hero centred.
        assertEquals(hero.getPosition().x, scene.getCamera().position.x, 0);
        // straight up into the wall of row 10 (y 288 to 320): the hero's box (48 high) stops below it
        walk(hero.getPosition().x, 420, 60);
        // 288 - 48 = 240: the box's top meets the bottom of row 10.
        assertEquals(240, hero.getPosition().y, 0);
        // far right: the camera stops half a screen short of the map's right edge
        walk(780, 240, 120);
        assertEquals(780, hero.getPosition().x, 4);
        // 1024 - 400 = 624: the camera's centre stays half of the 800-pixel width inside the map.
        assertEquals(1024 - 400, scene.getCamera().position.x, 0);
        // 240 is likewise half of the 480-pixel height above the map's bottom.
        assertEquals(240, scene.getCamera().position.y, 0);
    }

    @Test
    public void touchActorReportsTheActorWhileItIsPressed() {
        Unit guard = null;
        for (Object actor : scene.getActors()) {
            if (((Unit) actor).getSubtype() == 1) {
                guard = (Unit) actor;
            }
        }
        assertNull(lua("touchActor", 1.0, 1.0));
        // The position is the feet, so +24 presses the middle of the 48-high box.
        int[] at = screen(guard.getPosition().x, guard.getPosition().y + 24);
        host.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        // touchActor answers only while the press lasts and only for the pressed actor's subtype
        // and id.
        assertEquals(Boolean.TRUE, ((ConfigElement) lua("touchActor", 1.0, 1.0)).get("touch"));
        assertNull(lua("touchActor", 2.0, 1.0));
        host.touch(MotionEvent.ACTION_UP, at[0], at[1]);
        assertNull(lua("touchActor", 1.0, 1.0));
    }

    @Test
    public void aDoorLoadsTheNextLevelOnceTheStoryValueAllowsAndPlacesTheHeroBesideTheDoorBack() {
        // round the wall and above the guard's patrol to the garden door at (960, 320)
        walk(200, 400, 60);
        walk(780, 360, 150);
        walk(960, 340, 60);
        assertEquals(960, hero.getPosition().x, 4);
        // Without the story value, the door leaves the hero in level 1.
        assertEquals(1, hero.getStage());
        lua("setStoryValue", 1.0, null);
        // a skill learned and saved stays learned in the next level
        ((LightEffect) hero.getSkills().get((byte) 4)).setLearned(true);
        // The save must come before the frames that load level 2, because the new level takes its
        // skills from it.
        palace.saveState();
        host.frames(2);
        // level 2: the script's initPlayer and the hall door (64, 320, dir 4) both put the hero here
        assertEquals(2, hero.getStage());
        // 64 + 50 = 114 is the spot beside the hall door.
        assertEquals(new Vector2(114, 320), hero.getPosition());
        assertEquals("BattleScreen", top());
        assertTrue(((LightEffect) hero.getSkills().get((byte) 4)).isLearned());
        // the hall door needs no story value; back in level 1 the hero stands left of the garden door
        walk(64, 340, 30);
        assertEquals(1, hero.getStage());
        // 960 - 50 = 910 puts the hero to the left of the garden door.
        assertEquals(new Vector2(910, 320), hero.getPosition());
    }

    @Test
    public void hudButtonsOpenStatusSaveSkillsAndMenu() {
        // The HUD row at y 42 holds status at 520, skills at 600, save at 680 and the menu at 760.
        host.tap(520, 42).frames(2);
        assertTrue(Host.tree().contains("StatusPanel"));
        host.tap(750, 430).frames(2);
        assertFalse(Host.tree().contains("StatusPanel"));

        assertFalse(palace.hasSavedState());
        host.tap(680, 42).frames(2);
        assertTrue(palace.hasSavedState());
        assertEquals("存档成功", ShadowToast.getTextOfLatestToast());

        // The skill screen needs 30 frames to open.
        host.tap(600, 42).frames(30);
        assertTrue(Host.tree().contains("BattleScreen2"));
        LightEffect rest = (LightEffect) hero.getSkills().get((byte) 4);
        // skill 4 (Rest) needs rank 2 and costs 1 point; the hero is rank 1
        hero.setSkillPoints(3);
        // The first tap picks skill 4 and the second presses learn at (400, 435).
        host.tap(470, 240).tap(400, 435);
        assertFalse("rank too low", rest.isLearned());
        // The level is set by reflection because the test uses no setter for it.
        ReflectionHelpers.setField(hero, "level", 2);
        hero.setSkillPoints(0);
        host.tap(400, 435);
        assertFalse("no points", rest.isLearned());
        hero.setSkillPoints(3);
        host.tap(400, 435);
        assertTrue(rest.isLearned());
        // Learning Rest costs one point, so 3 - 1 = 2 remain.
        assertEquals(2, hero.getSkillPoints());
        host.tap(745, 435).frames(2);
        assertFalse(Host.tree().contains("BattleScreen2"));

        host.tap(760, 40).frames(2);
        Object menu = scene.getChildren().toArray()[0];
        assertTrue(menu instanceof MapScreen);
        assertEquals(1, (int) ReflectionHelpers.getField(menu, "mode"));
    }

    @Test
    public void tileCodesInsideAndBeyondTheMapEdges() {
        TileMap map = scene.getMapData();
        // 640 is 20 rows of 32 px and 1024 is 32 columns, so tileAt takes the row first, in 0..19,
        // then the column, in 0..31.
        assertEquals(640, map.getPixelHeight());
        assertEquals(1, map.tileAt(0, 0));
        assertEquals(0, map.tileAt(1, 1));
        assertEquals(1, map.tileAt(10, 8));
        assertEquals(1, map.tileAt(19, 31));
        // rows are tested first: above 9, below 8; then columns: left 6, right 7
        assertEquals(9, map.tileAt(-1, -1));
        assertEquals(8, map.tileAt(20, 32));
        assertEquals(6, map.tileAt(5, -1));
        assertEquals(7, map.tileAt(5, 32));
        // rows count down from the top: y 640 is row 0, y 0 the row past the last
        assertEquals(0, map.rowAt(640));
        // (640 - 300) / 32 = 10.6, which falls in row 10.
        assertEquals(10, map.rowAt(300));
        assertEquals(20, map.rowAt(0));
        assertEquals(31, map.columnAt(1023));
        // There is no clamping: x 1024 gives column 32, one past the last.
        assertEquals(32, map.columnAt(1024));
    }

    /** Moves the hero once by (dx, dy) from (x, y), as a walking frame does. */
    private Vector2 move(float x, float y, float dx, float dy) {
        hero.getPosition().set(x, y);
        // moveVector is private, so it is set by reflection.
        ReflectionHelpers.setField(hero, "moveVector", new Vector2(dx, dy));
        hero.moveAndCollide();
        return hero.getPosition();
    }

    @Test
    public void unitCollisionStopsTheBoxAtSolidTiles() {
        // free floor: the whole step
        assertEquals(new Vector2(210, 190), move(200, 200, 10, -10));
        // down onto the bottom wall (row 19, y 0 to 32): the feet land on its top
        assertEquals(new Vector2(160, 32), move(160, 40, 0, -10));
        // left: the box (16 either side) snaps to the left wall's edge at x 32
        assertEquals(new Vector2(48, 200), move(52, 200, -10, 0));
        // right: snapped one pixel short of the right wall at x 992, then no step at all
        assertEquals(new Vector2(975, 200), move(970, 200, 10, 0));
        assertEquals(new Vector2(975, 200), move(975, 200, 10, 0));
        // diagonal under the inner wall: the x step is kept, the y step stops at the wall
        assertEquals(new Vector2(310, 240), move(300, 230, 10, 20));
        // a frame with no attack box: no collision check, and no crash
        ReflectionHelpers.setField(hero, "animation", AnimationData.load("D_Head.xani"));
        // With no attack box, the full step is taken into the wall: 40 - 10 = 30.
        assertEquals(new Vector2(160, 30), move(160, 40, 0, -10));
    }

    @Test
    public void anOverlayIsDrawnWithoutABackground() {
        // level 1's rug overlay on a map whose script loads no background
        ReflectionHelpers.setField(scene, "bgTexture", null);
        host.frames(1);
        assertEquals("BattleScreen", top());
    }
}
