package cn.zaldelor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import cn.telvebex.ui.GameOpenActivity;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.GameAssetManager;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.anim.SoundManager;
import cn.zaldelor.game.battle2.HelpScreen;
import cn.zaldelor.game.battle2.LoadingScreen;
import cn.zaldelor.game.battle2.MapScreen;
import cn.zaldelor.game.channel.ChannelManager;
import cn.zaldelor.game.palaceWar.PalaceWarActivity;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.script.lua.EventManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    /**
     * A singleton shared by all tests, so freshScreen stops its children and sound before each
     * one.
     */
    private final PalaceWarScreen palace = PalaceWarScreen.getInstance();
    private Host host;

    @Before
    public void freshScreen() {
        palace.stopAll();
        SoundManager.getInstance().pauseAll();
    }

    /** From the launcher through the opening screen's Yes to the title. */
    private void launch() {
        launch(16);
    }

    /** From the launcher through the opening screen's button at x (Yes 16, No 304) to the title. */
    private void launch(int x) {
        host = new Host().launch(GameOpenActivity.class, new Intent(Intent.ACTION_MAIN));
        // Five frames draw the opening screen before the tap. The next hundred let its animation
        // finish and start the game.
        host.frames(5).tap(x, 454).frames(100);
        // follow must succeed, meaning the opening screen started an activity, and that activity
        // is the game.
        assertTrue(host.follow());
        assertTrue(host.activity instanceof PalaceWarActivity);
    }

    private String top() {
        Object[] children = palace.getChildren().toArray();
        // The last child is the one drawn on top.
        return children[children.length - 1].getClass().getSimpleName();
    }

    /** The title's tap opens the main menu. */
    private MapScreen menu() {
        return menu(16);
    }

    private MapScreen menu(int x) {
        launch(x);
        // 200 frames let the title finish loading before the tap that opens the menu.
        host.frames(200).tap(400, 240).frames(5);
        assertEquals("MapScreen", top());
        // The first child is the map screen once the menu shows.
        return (MapScreen) palace.getChildren().toArray()[0];
    }

    /** Taps menu item i (1-based) of the layout that gameMenu returns. */
    private void item(int i) {
        // Items sit 40 px apart from y 130, so item(3) taps y 210. Changing the menu layout moves
        // every tap here.
        host.tap(400, 90 + 40 * i).frames(3);
    }

    @Test
    public void launchShowsTheTitleThenTheMainMenu() {
        launch();
        ConfigElement game = (ConfigElement) palace.getLuaState().getGlobals().get("game");
        // Every function the script expects on the game table has to be registered.
        for (String name : new String[] {"wait", "preLoad", "loadSound", "init", "getScreenInfo", "save",
            "channel", "background", "frontground", "map", "addComponent", "dialog", "playface", "viewPoint",
            "addLittleAnimations", "initPlayer", "createActor", "setPoints", "getStoryValue", "setStoryValue",
            "getPlayerInfo", "getActorInfo", "setScriptMode", "isScriptMode", "addCompanion", "delCompanion",
            "fighting", "touchActor"}) {
            assertNotNull(name, game.get(name));
        }
        assertEquals("Yes", PalaceWarScreen.getConstant(6));
        assertEquals("LogoScreen", top());
        host.frames(200);
        assertNotNull(palace.getHero());
        assertNotNull(palace.getMapScene());
        host.tap(400, 240).frames(5);
        assertEquals("MapScreen", top());
        // Mode 0 is the main menu. The menu shown on resume has mode 1.
        assertEquals(0, (int) ReflectionHelpers.getField(palace.getChildren().toArray()[0], "mode"));
        assertTrue(SoundManager.getInstance().isPlaying());
    }

    @Test
    public void noOnTheOpeningScreenKeepsTheGameSilentUntilTheMenuTurnsSoundOn() {
        menu(304);
        assertFalse(SoundManager.getInstance().isPlaying());
        item(3);
        assertTrue(SoundManager.getInstance().isPlaying());
    }

    @Test
    public void menuActions() {
        menu();
        // Item 3 toggles sound, so two taps bring it back on.
        item(3);
        assertFalse(SoundManager.getInstance().isPlaying());
        item(3);
        assertTrue(SoundManager.getInstance().isPlaying());

        item(5);
        assertTrue(Host.tree().contains("HelpScreen"));
        // the last node added takes the input, and gives it back when it leaves
        assertTrue(Gdx.input.getInputProcessor() instanceof HelpScreen);
        HelpScreen help = (HelpScreen) Gdx.input.getInputProcessor();
        // a touch held for three frames turns one page
        host.touch(MotionEvent.ACTION_DOWN, 400, 240).frames(3).touch(MotionEvent.ACTION_UP, 400, 240);
        assertEquals(1, (int) ReflectionHelpers.getField(help, "pageIndex"));
        // Tapping this corner closes help and hands input back to the map screen.
        host.tap(750, 440).frames(3);
        assertFalse(Host.tree().contains("HelpScreen"));
        assertTrue(Gdx.input.getInputProcessor() instanceof MapScreen);

        item(4);
        assertEquals("MenuScreen", top());
        // In the settings each centre tap toggles sound, and the bottom-right tap returns to the
        // map screen.
        host.tap(400, 240);
        assertFalse(SoundManager.getInstance().isPlaying());
        host.tap(400, 240);
        assertTrue(SoundManager.getInstance().isPlaying());
        host.tap(768, 448);
        assertEquals("MapScreen", top());
        item(4);
        // Back closes the settings too.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals("MapScreen", top());

        item(7);
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());

        // Item 2 asks first. The negative button keeps the state, and the positive one clears
        // saved state and stays on the map screen.
        item(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.frames(3);
        item(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.frames(3);
        assertFalse(palace.hasSavedState());
        assertEquals("MapScreen", top());

        item(8);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.frames(1);
        // no level has loaded the hero yet: nothing is saved
        assertFalse(palace.hasSavedState());
    }

    @Test
    public void resumeShowsTheGameMenuWhichBackCloses() {
        menu();
        // Pausing and resuming puts one game menu in mode 1 on top, and back removes only that
        // menu.
        int shown = palace.getChildren().size();
        host.pauseAndResume();
        assertEquals(shown + 1, palace.getChildren().size());
        assertEquals(1, (int) ReflectionHelpers.getField(palace.getChildren().toArray()[shown], "mode"));
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(shown, palace.getChildren().size());
    }

    @Test
    public void cmChannelShowsTheSplashAndItsSoundChoiceLeadsToTheTitle() {
        launch();
        // Sound is paused first so that only the splash choice can turn it back on.
        SoundManager.getInstance().pauseAll();
        ChannelManager.getInstance().setChannel("CM");
        palace.stopAll();
        ChannelManager.getInstance().startGame();
        host.frames(3);
        assertTrue(palace.getChildren().toArray()[0] instanceof cn.zaldelor.game.channel.LogoScreen);
        // This bottom-left tap is the splash choice that turns sound on before the title follows.
        host.tap(20, 460).frames(100);
        assertTrue(SoundManager.getInstance().isPlaying());
        assertEquals("LogoScreen", top());
        assertTrue(palace.getChildren().toArray()[0] instanceof cn.zaldelor.game.battle2.LogoScreen);
    }

    @Test
    public void stoppingANodeTellsItOfEachChildRemoved() {
        List<Object> removed = new ArrayList<>();
        ActionNode node = new ActionNode() {
            // added equal to 0 marks a removal, so only removed children are recorded.
            @Override
            public void sendMessage(int msg, Object child, Object added) {
                if ((Integer) added == 0) {
                    removed.add(child);
                }
            }
        };
        ActionNode child = new ActionNode() {};
        node.addChild(child);
        node.stopAll();
        assertEquals(List.of(child), removed);
    }

    @Test
    public void loadingUnloadsEveryLogo() {
        launch();
        palace.stopAll();
        EventManager lua = palace.getLuaState();
        // Redefines gameTitle through the script's load function so the title uses these two logos
        // and one title image.
        lua.execute((ConfigNode) lua.execute((ConfigNode) lua.getGlobals().get("load"),
            "function gameTitle() return {Logos = {'T_Menu.png', 'S_Menu.png'}, Title = {'T_Title.png'}} end",
            null, null), null, null, null);
        palace.showTitle();
        host.frames(100);
        // After the title loads, the title image stays loaded and both logos are unloaded.
        assertTrue(ScriptGameScreen.getAssetManager().isLoaded("data/T_Title.png"));
        assertFalse(ScriptGameScreen.getAssetManager().isLoaded("data/S_Menu.png"));
        assertFalse(ScriptGameScreen.getAssetManager().isLoaded("data/T_Menu.png"));
    }

    @Test
    public void closingTheSettingsReleasesWhatTheyLoaded() {
        menu();
        GameAssetManager scene = ScriptGameScreen.getAssetManager();
        // Counts taken with the menu open. Opening and closing the settings must leave them
        // unchanged.
        int system = scene.getReferenceCount("I_System.xani");
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        item(4);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals("MapScreen", top());
        assertEquals(system, scene.getReferenceCount("I_System.xani"));
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
    }

    @Test
    public void loadingOnTheGlThreadClosesTheDialogItsUiThreadRunnerShowsLater() throws InterruptedException {
        launch();
        Dialog before = ShadowDialog.getLatestDialog();
        LoadingScreen loading = new LoadingScreen();
        // as on a device: the GL thread loads, and the UI thread runs the dialog's runner after
        Thread gl = new Thread(() -> loading.update(1f));
        gl.start();
        gl.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A new dialog was created, and it is already closed because loading finished before its
        // runner showed it.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
