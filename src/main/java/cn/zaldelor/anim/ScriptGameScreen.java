package cn.zaldelor.anim;

import app.linked.SentinelList;
import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.script.runtime.ConfigElement;
import cn.zaldelor.script.runtime.ConfigNode;
import cn.zaldelor.script.runtime.EventManager;
import cn.zaldelor.script.runtime.ScriptFunction;
import cn.zaldelor.script.runtime.ScriptListener;
import cn.zaldelor.script.runtime.ScriptTableImpl;
import cn.zaldelor.script.util.DataUtils;

import com.badlogic.gdx.c_2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public abstract class ScriptGameScreen extends ActionNode implements Action, c_2 {
    public static int screenWidth;
    public static int screenHeight;
    public static float scaleX;
    public static float scaleY;
    static GameAssetManager scene;
    private Collection children2;
    private int renderStart;
    private int updateStart;
    private EventManager luaState;
    private ConfigElement game;
    private ScriptListener listener;
    private static ConfigElement luaChunk;

    /**
     * Index may equal length, so the chunk table is read as 1-based.
     */
    public static String getConstant(int index) {
        if ((luaChunk != null) && (index <= luaChunk.length())) {
            return DataUtils.asString(luaChunk.get(index));
        }
        return null;
    }

    public static GameAssetManager getScene() {
        return scene;
    }

    /**
     * Flattens the action tree depth first; the last ended or active entry found sets where
     * rendering or updating starts.
     */
    private void register(Action action) {
        // The screen itself is walked for its children but never added to the list.
        if (action != this) {
            this.children2.add(action);
            if (action.isEnded()) {
                this.renderStart = (this.children2.size() - 1);
            }
            if (action.isActive()) {
                this.updateStart = (this.children2.size() - 1);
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
    public void a() {
        com.badlogic.gdx.graphics.p.a(scene = new GameAssetManager());
        this.children2 = new SentinelList().asCollection();
        this.renderStart = 0;
        this.updateStart = 0;
        screenWidth = com.badlogic.gdx.g.b.c();
        screenHeight = com.badlogic.gdx.g.b.d();
        scaleX = 1.0F;
        scaleY = 1.0F;

        this.luaState = new EventManager(System.out);
        ConfigNode chunk = EventManager.load("string.luac", this.luaState.getEnvironment());
        ConfigElement table = (ConfigElement) this.luaState.call(chunk, null, null, null);
        luaChunk = table;
        this.game = new ScriptTableImpl();
        this.luaState.getEnvironment().set("game", this.game);
        setLuaFunction("wait", new SetTargetFunction(this));
        setLuaFunction("preLoad", new PreloadFunction());
        setLuaFunction("loadSound", new LoadSoundFunction());
        setLuaFunction("init", new SetScreenSizeFunction());
        setLuaFunction("getScreenInfo", new GetScreenSizeFunction());
        setLuaFunction("save", new FlushFunction(this));
    }

    @Override
    public final void update(float delta) {
    }

    @Override
    public final void sendMessage(int type, Object first, Object second) {
        if (type == 0) {
            com.badlogic.gdx.g.d.a(null);

            this.children2.clear();
            this.renderStart = 0;
            this.updateStart = 0;

            // Rebuilds the flat list so the start indices match the tree as it is now.
            register(this);

            int index = 0;
            Action activeAction = null;
            Action lastAction = null;
            Iterator iterator = this.children2.iterator();
            while (iterator.hasNext()) {
                Action action = (Action) iterator.next();
                index++;
                // index is raised before the test, so this skips the entry at updateStart itself.
                if (index > this.updateStart) {
                    if (action.isActive()) {
                        activeAction = action;
                        lastAction = action;
                    } else {
                        lastAction = action;
                    }
                }
            }
            iterator = this.children2.iterator();
            while (iterator.hasNext()) {
                Action action = (Action) iterator.next();
                if ((action != activeAction) && (action.isPaused())) {
                    action.setPaused(false);
                }
            }
            // Only the last active action stays paused; all others are unpaused above.
            if ((activeAction != null) && (!activeAction.isPaused())) {
                activeAction.setPaused(true);
            }
            if (lastAction != null) {
                com.badlogic.gdx.g.d.a(false);
                com.badlogic.gdx.g.d.a(null);
                com.badlogic.gdx.g.d.d();
                lastAction.reset();
            }
        }
    }

    public final void setListener(ScriptListener listener) {
        this.listener = listener;
    }

    public abstract void readState(DataInputStream input);

    public abstract void writeState(DataOutputStream output);

    public final void setLuaFunction(String name, ScriptFunction function) {
        if (this.game != null) {
            this.game.set(name, function);
        }
    }

    @Override
    public void c() {
        scene.c();
        GameAssetManager.flushAll();
    }

    @Override
    public final void d() {
        scene.b();

        // 16384 is the GL colour buffer bit, so only colour is cleared.
        com.badlogic.gdx.g.f.glClear(16384);
        float f = com.badlogic.gdx.g.b.e();
        // Frame gaps above half a second become 0, so a stall does not jump the game forward.
        if (f > 0.5F) {
            f = 0.0F;
        }

        int m = 0;
        Iterator iterator = this.children2.iterator();
        while (iterator.hasNext()) {
            Action action = (Action) iterator.next();
            // Updates every action from updateStart on, then runs lateUpdate from renderStart on,
            // in list order.
            if (m >= this.updateStart) {
                action.update(f);
            }
            m++;
        }
        m = 0;
        iterator = this.children2.iterator();
        while (iterator.hasNext()) {
            Action action = (Action) iterator.next();
            if (m >= this.renderStart) {
                action.lateUpdate(f);
            }
            m++;
        }
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
        scene.dispose();
    }

    public final EventManager getLuaState() {
        return this.luaState;
    }

    public final void saveState() {
        DataOutputStream output = null;
        try {
            // Save file name is per subclass; any write error is dropped, so a save can fail
            // without notice.
            output = new DataOutputStream(com.badlogic.gdx.g.e.c("data_" + getClass().getName()).l());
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
     * True only when the save file opens for reading; its contents are not checked.
     */
    public final boolean hasSavedState() {
        DataInputStream input;
        try {
            input = new DataInputStream(com.badlogic.gdx.g.e.c("data_" + getClass().getName()).b());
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
