/*
 * Keeps a flat preorder list of the action tree, rebuilt on message 0, with two start positions.
 * render updates actions from updateStart on and late-updates those from renderStart on. Static
 * fields publish the screen size, scale, string table and asset manager, all filled in by create,
 * so create must run before other code reads them. Game state is written through the subclass's
 * writeState to a local file named after the concrete class.
 */
package cn.zaldelor.anim;

import app.linked.SentinelList;
import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.script.lua.EventManager;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.lua.ScriptListener;
import cn.zaldelor.script.lua.ScriptTableImpl;
import cn.zaldelor.script.util.DataUtils;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * The libGDX ApplicationListener at the root of the action tree: create() sets up the asset
 * manager and the Lua state (getLuaState()) with its game table of Java functions
 * (setLuaFunction); render() updates and draws the tree; resume() reloads assets; pause() and
 * resize(int, int) do nothing; dispose() frees the assets.
 */
public abstract class ScriptGameScreen extends ActionNode implements Action, ApplicationListener {
    /**
     * Set from the window size in create; resize leaves them unchanged.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Both start at 1 in create.
     */
    public static float scaleX;
    public static float scaleY;
    static GameAssetManager assetManager;
    /**
     * Every action of the tree in preorder, except this screen itself.
     */
    private Collection flatActions;
    /**
     * Position of the last action in the list that was ended when registered; render late-updates
     * only from here on.
     */
    private int renderStart;
    /**
     * Position of the last action that was active when registered; render updates only from here
     * on.
     */
    private int updateStart;
    private EventManager luaState;
    private ConfigElement game;
    private ScriptListener listener;
    /**
     * The table returned by running string.luac in create.
     */
    private static ConfigElement stringTable;

    /**
     * Index may equal length, so the string table is read as 1-based.
     */
    public static String getConstant(int index) {
        // Returns null before create has loaded the table, or when index is past its size.
        if ((stringTable != null) && (index <= stringTable.size())) {
            return DataUtils.asString(stringTable.get(index));
        }
        return null;
    }

    public static GameAssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * Adds action and then, recursively, its children, depth first. Each matching action
     * overwrites a start position, so the last one in preorder wins: with active actions at
     * positions 1 and 4, updateStart ends at 4.
     */
    private void register(Action action) {
        if (action != this) {
            this.flatActions.add(action);
            if (action.isEnded()) {
                this.renderStart = (this.flatActions.size() - 1);
            }
            if (action.isActive()) {
                this.updateStart = (this.flatActions.size() - 1);
            }
        }
        if ((action.getChildren() != null) && (!action.getChildren().isEmpty())) {
            Iterator iterator = action.getChildren().iterator();
            while (iterator.hasNext()) {
                Action child = (Action) iterator.next();
                register(child);
            }
        }
    }

    @Override
    public void create() {
        // Texture.setAssetManager lets libGDX reload managed textures through this manager after
        // the graphics context is lost.
        Texture.setAssetManager(assetManager = new GameAssetManager());
        this.flatActions = new SentinelList().asCollection();
        this.renderStart = 0;
        this.updateStart = 0;
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        scaleX = 1.0F;
        scaleY = 1.0F;

        this.luaState = new EventManager(System.out);
        // string.luac runs before the game table is put into the globals.
        ConfigNode chunk = EventManager.loadScript("string.luac", this.luaState.getGlobals());
        stringTable = (ConfigElement) this.luaState.execute(chunk, null, null, null);
        this.game = new ScriptTableImpl();
        this.luaState.getGlobals().put("game", this.game);
        // Each function is reachable from Lua as a field of the global game table.
        setLuaFunction("wait", new SetTargetFunction(this));
        setLuaFunction("preLoad", new PreloadFunction());
        setLuaFunction("loadSound", new LoadSoundFunction());
        setLuaFunction("init", new SetScreenSizeFunction());
        setLuaFunction("getScreenInfo", new GetScreenSizeFunction());
        setLuaFunction("save", new FlushFunction(this));
    }

    /**
     * The per-frame work happens in render instead.
     */
    @Override
    public final void update(float delta) {
    }

    @Override
    public final void sendMessage(int type, Object first, Object second) {
        // Only message type 0 is handled; it rebuilds the flat list from the current tree.
        if (type == 0) {
            Gdx.input.setInputProcessor(null);

            this.flatActions.clear();
            this.renderStart = 0;
            this.updateStart = 0;

            register(this);

            // index is counted after its increment, so index > updateStart selects positions from
            // updateStart onward. activeAction ends as the last active action in that range, and
            // lastAction as the last action in the list.
            int index = 0;
            Action activeAction = null;
            Action lastAction = null;
            Iterator iterator = this.flatActions.iterator();
            while (iterator.hasNext()) {
                Action action = (Action) iterator.next();
                index++;
                if (index > this.updateStart) {
                    if (action.isActive()) {
                        activeAction = action;
                        lastAction = action;
                    } else {
                        lastAction = action;
                    }
                }
            }
            iterator = this.flatActions.iterator();
            while (iterator.hasNext()) {
                Action action = (Action) iterator.next();
                // Unpauses every paused action except activeAction, which is then paused.
                if ((action != activeAction) && (action.isPaused())) {
                    action.setPaused(false);
                }
            }
            if ((activeAction != null) && (!activeAction.isPaused())) {
                activeAction.setPaused(true);
            }
            // Clears input handling and resets the last action in the list.
            if (lastAction != null) {
                Gdx.input.setCatchBackKey(false);
                Gdx.input.setInputProcessor(null);
                Gdx.input.justTouched();
                lastAction.reset();
            }
        }
    }

    public final void setListener(ScriptListener listener) {
        this.listener = listener;
    }

    public abstract void readState(DataInputStream input);

    public abstract void writeState(DataOutputStream output);

    /**
     * Calls made before create are dropped, because game is still null.
     */
    public final void setLuaFunction(String name, ScriptFunction function) {
        if (this.game != null) {
            this.game.put(name, function);
        }
    }

    @Override
    public void resume() {
        // Blocks until every queued asset has loaded, before flushing.
        assetManager.finishLoading();
        GameAssetManager.flushAll();
    }

    @Override
    public final void render() {
        // Advances queued asynchronous asset loading by one step each frame.
        assetManager.update();

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        float delta = Gdx.graphics.getDeltaTime();
        // A gap of over half a second counts as no time, so a long stall advances nothing.
        if (delta > 0.5F) {
            delta = 0.0F;
        }

        int index = 0;
        Iterator iterator = this.flatActions.iterator();
        while (iterator.hasNext()) {
            Action action = (Action) iterator.next();
            // Actions before updateStart are not updated. In the second pass, actions before
            // renderStart get no lateUpdate: a renderStart of 3 skips positions 0 to 2.
            if (index >= this.updateStart) {
                action.update(delta);
            }
            index++;
        }
        index = 0;
        iterator = this.flatActions.iterator();
        while (iterator.hasNext()) {
            Action action = (Action) iterator.next();
            if (index >= this.renderStart) {
                action.lateUpdate(delta);
            }
            index++;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
        // Only the asset manager is freed here.
        assetManager.dispose();
    }

    @Override
    public void resize(int width, int height) {
    }

    public final EventManager getLuaState() {
        return this.luaState;
    }

    public void saveState() {
        DataOutputStream output = null;
        try {
            // Overwrites a local file named "data_" plus the full class name. Any error, including
            // one thrown by writeState, is ignored and may leave the file partly written.
            output = new DataOutputStream(Gdx.files.local("data_" + getClass().getName()).write(false));
            writeState(output);
        } catch (Throwable ignored) {
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * True when that file opens for reading; its contents are not checked.
     */
    public final boolean hasSavedState() {
        DataInputStream input;
        try {
            input = new DataInputStream(Gdx.files.local("data_" + getClass().getName()).read());
        } catch (Throwable ignored) {
            return false;
        }
        try {
            input.close();
        } catch (IOException ignored) {
        }
        return true;
    }
}
