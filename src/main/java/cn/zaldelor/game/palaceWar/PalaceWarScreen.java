package cn.zaldelor.game.palaceWar;

import app.linked.LinkedMap;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.battle.Hero;
import cn.zaldelor.game.battle.ResourceHolder;
import cn.zaldelor.game.battle2.BattleScreen;
import cn.zaldelor.game.battle2.LogoScreen;
import cn.zaldelor.game.battle2.MapScreen;
import cn.zaldelor.game.channel.ChannelManager;
import cn.zaldelor.game.hud.NumberRenderer;
import cn.zaldelor.game.marker.Marker;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.EventManager;
import cn.zaldelor.script.lua.ScriptClosure;
import cn.zaldelor.script.util.DataUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;

/**
 * Singleton game screen that exposes Java callbacks to the Lua scripts and owns the hero and the
 * battle scene they act on.
 */
public final class PalaceWarScreen extends ScriptGameScreen {
    /**
     * Created during class initialisation, so the constructor below resets the static position map
     * every time an instance is built.
     */
    private static final PalaceWarScreen INSTANCE = new PalaceWarScreen();
    Hero hero;
    protected BattleScreen mapScene;
    private int chapter;
    public static LinkedMap fightingPositions;
    private int stage;
    private LinkedMap actors = new LinkedMap();
    private boolean paused2;

    public static PalaceWarScreen getInstance() {
        return INSTANCE;
    }

    public static void stopChannel() {
        ChannelManager.getInstance().exitGame();
    }

    @Override
    public final void create() {
        super.create();
        this.setLuaFunction("channel", new ChannelCallback(this));
        this.setLuaFunction("background", new BackgroundCallback(this));
        this.setLuaFunction("frontground", new FrontgroundCallback(this));
        this.setLuaFunction("map", new MapCallback(this));
        this.setLuaFunction("addComponent", new AddComponentCallback(this));
        this.setLuaFunction("dialog", new DialogCallback(this));
        this.setLuaFunction("playface", new PlayfaceCallback(this));
        this.setLuaFunction("viewPoint", new ViewPointCallback(this));
        this.setLuaFunction("addLittleAnimations", new AddLittleAnimationsCallback(this));
        this.setLuaFunction("initPlayer", new InitPlayerCallback(this));
        this.setLuaFunction("createActor", new CreateActorCallback(this));
        this.setLuaFunction("setPoints", new SetPointsCallback(this));
        this.setLuaFunction("getStoryValue", new GetStoryValueCallback(this));
        this.setLuaFunction("setStoryValue", new SetStoryValueCallback(this));
        this.setLuaFunction("getPlayerInfo", new GetPlayerInfoCallback(this));
        this.setLuaFunction("getActorInfo", new GetActorInfoCallback(this));
        this.setLuaFunction("setScriptMode", new SetScriptModeCallback(this));
        this.setLuaFunction("isScriptMode", new IsScriptModeCallback(this));
        this.setLuaFunction("delCompanion", new DelCompanionCallback(this));
        this.setLuaFunction("addCompanion", new AddCompanionCallback(this));
        this.setLuaFunction("fighting", new FightingCallback(this));
        this.setLuaFunction("touchActor", new TouchActorCallback(this));
        // global.luac runs before GameUI.luac, so the second script can rely on globals defined by
        // the first.
        ScriptClosure globalScript = EventManager.loadScript("global.luac", this.getLuaState().getGlobals());
        this.getLuaState().execute(globalScript, null, null, null);
        ScriptClosure uiScript = EventManager.loadScript("GameUI.luac", this.getLuaState().getGlobals());
        this.getLuaState().execute(uiScript, null, null, null);
        ChannelManager.getInstance().startGame();
    }

    @Override
    public final void readState(DataInputStream dataInputStream) {
        try {
            // Throws a NullPointerException, which is then caught and printed, if hero has not
            // been created yet; loadConfig creates it first.
            this.hero.readState(dataInputStream);
            this.paused2 = dataInputStream.readBoolean();
        } catch (Exception exception) {
            exception.printStackTrace();
            // a save that cannot be read whole counts as none: a fresh hero and no save
            com.badlogic.gdx.Gdx.files.local("data_" + this.getClass().getName()).delete();
            this.hero = new Hero();
            this.paused2 = false;
        }
    }

    @Override
    public final void writeState(DataOutputStream dataOutputStream) {
        try {
            this.hero.writeState(dataOutputStream);
            dataOutputStream.writeBoolean(this.paused2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void pause() {
        super.pause();
        for (Integer n : (Set<Integer>) this.actors.keySet()) {
            this.actors.get(n);
        }
    }

    /**
     * Runs the script for the current chapter and stage n; with chapter 2 and n 3 it loads
     * "level2_3.luac".
     */
    public final void loadLevel(int stage) {
        this.stage = stage;
        String fileName = "level" + this.chapter + "_" + stage + ".luac";
        ScriptClosure levelScript = EventManager.loadScript(fileName, this.getLuaState().getGlobals());
        this.getLuaState().execute(levelScript, null, null, null);
    }

    public final Marker getActor(int index) {
        return (Marker) this.actors.get(index);
    }

    @Override
    public final void resume() {
        // Every resume adds a fresh map screen set up with 1 over whatever scene was showing
        // before.
        super.resume();
        MapScreen mapScreen = new MapScreen();
        mapScreen.setup(1);
        this.addChild(mapScreen);
    }

    @Override
    public final void onStop() {
        this.stopAll();
        NumberRenderer.dispose();
        ResourceHolder.getInstance().dispose();
        for (Integer n : (Set<Integer>) this.actors.keySet()) {
            this.actors.get(n);
        }
        super.onStop();
    }

    /**
     * Builds a fresh hero, then overlays any saved state from a stream named "data_" plus this
     * class's name.
     */
    public final void loadConfig() {
        this.hero = new Hero();
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(com.badlogic.gdx.Gdx.files.local("data_" + this.getClass().getName()).read());
            this.readState(dataInputStream);
        } catch (Throwable ignored) {
            // no saved state could be read: keep the fresh hero
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        this.mapScene = new BattleScreen();
        // FIGHTINGPOS must already be defined by a script loaded earlier; if it is absent, size()
        // throws a NullPointerException.
        ConfigElement positions = (ConfigElement) INSTANCE.getLuaState().getGlobals().get("FIGHTINGPOS");
        // The Lua table is 1-based, so keys run from 1 through size() inclusive and are stored in
        // the static map under the same keys.
        int n = 1;
        while (n <= positions.size()) {
            ConfigElement position = (ConfigElement) positions.get(n);
            int x = DataUtils.toNumber(position.get("x")).intValue();
            int y = DataUtils.toNumber(position.get("y")).intValue();
            PalaceWarScreen.fightingPositions.put(n, new com.badlogic.gdx.math.Vector2(x, y));
            ++n;
        }
    }

    /**
     * Writes the save only once a level has loaded the hero (loading sets its title); before
     * that the last save stays as it is, so every save can be loaded again.
     */
    @Override
    public final void saveState() {
        if (this.hero != null && this.hero.getTitle() != null) {
            super.saveState();
        }
    }

    public final void resetLevel() {
        // Stops everything, re-enters the existing battle scene and shows it again; the battle
        // scene object is reused rather than rebuilt.
        this.stopAll();
        this.mapScene.enter();
        this.addChild(this.mapScene);
    }

    public final Hero getHero() {
        return this.hero;
    }

    public final BattleScreen getMapScene() {
        return this.mapScene;
    }

    /**
     * Replaces the static position map, so whatever loadConfig stored before is discarded.
     */
    public PalaceWarScreen() {
        PalaceWarScreen.fightingPositions = new LinkedMap();
    }

    public final void showTitle() {
        // The Lua global gameTitle is called with the logo screen and must return a config table
        // that the screen then loads.
        LogoScreen logoScreen = new LogoScreen();
        ScriptClosure titleFunction = (ScriptClosure) this.getLuaState().getGlobals().get("gameTitle");
        ConfigElement titleConfig = (ConfigElement) this.getLuaState().execute(titleFunction, logoScreen, null, null);
        logoScreen.load(titleConfig);
        this.addChild(logoScreen);
    }

    /**
     * Starts a new game: deletes the save, so hasSavedState() is false and loadConfig finds
     * nothing to restore, then rebuilds the hero and the map scene as loadConfig does at start.
     */
    public final void clearWorld() {
        com.badlogic.gdx.Gdx.files.local("data_" + this.getClass().getName()).delete();
        this.loadConfig();
    }

    /**
     * Saves the game, so the level just gained is kept: once a save exists, the next initPlayer
     * keeps the hero's level and attributes instead of reading them from the level script.
     */
    public final void onLevelUp() {
        this.saveState();
    }
}
