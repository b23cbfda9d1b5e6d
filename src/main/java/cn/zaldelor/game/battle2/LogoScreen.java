package cn.zaldelor.game.battle2;

import app.linked.SentinelList;
import cn.zaldelor.action.Action;
import cn.zaldelor.action.ActionNode;
import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.GameAssetManager;
import cn.zaldelor.anim.ScriptGameScreen;
import cn.zaldelor.game.channel.ChannelManager;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.util.DataUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Plays a list of logo steps in order, then a LoadingScreen child, then an optional title list,
 * and finally opens the map screen after a touch.
 */
public final class LogoScreen extends ActionNode implements Action {

    /**
     * Seconds each still texture stays on screen before the next step.
     */
    private static float holdTime = 1.5f;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private SentinelList sequence;
    /**
     * Starts at -1 so the first lateUpdate resets elapsed before the first step is timed.
     */
    private int index = -1;
    private float elapsed;
    private LoadingScreen logoAnim;
    /**
     * Bit i is set once entry i of the current mixed group is done, so groups over 32 entries
     * cannot be tracked.
     */
    private int doneMask;
    private ConfigElement titleData;
    private boolean finished;

    public LogoScreen() {
        // initialize camera
        camera = new OrthographicCamera(ScriptGameScreen.screenWidth, ScriptGameScreen.screenHeight);
        camera.position.set(ScriptGameScreen.screenWidth / 2, ScriptGameScreen.screenHeight / 2, 0);
        camera.update();
        // initialize
        batch = new SpriteBatch();
        sequence = new SentinelList();
    }

    /**
     * Builds the step list from 1-based config items. A png string becomes a texture step. A
     * config item becomes either a single animation step, if it holds an xani string, or a mixed
     * group of textures and animations shown together. Any exception silently stops the build,
     * keeping the steps added so far.
     */
    private void buildSequence(ConfigElement data) {
        // build sequence
        try {
            int size = data.size();
            for (int value = 1; value <= size; ++value) {
                Object element = data.get(value);
                // if element is string
                if (element instanceof String) {
                    if (((String) element).endsWith("png")) {
                        Texture texture = (Texture) ScriptGameScreen
                                .getAssetManager().loadAndGet(
                                        "data/" + (String) element,
                                        Texture.class);
                        sequence.add(texture);
                    }
                } // if element is config
                else if (element instanceof ConfigElement) {
                    ConfigElement data2 = (ConfigElement) element;
                    int size2 = data2.size();
                    SentinelList mixed = null;
                    for (int value2 = 1; value2 <= size2; ++value2) {
                        Object element2 = data2.get(value2);
                        // if animation file
                        if (element2 instanceof String
                                && ((String) element2).endsWith("xani")) {
                            AnimationData anim = (AnimationData) ScriptGameScreen
                                    .getAssetManager().loadAndGet((String) element2,
                                            AnimationData.class);
                            // The layer is taken from item 2 of the same config item that holds
                            // the animation name.
                            int layer = (int) DataUtils.toNumber(data2.get(2)).longValue();
                            SequenceItem item = new SequenceItem(this, anim, layer);
                            sequence.add(item);
                            // Once an animation is found the rest of this config item is skipped,
                            // so it yields a single step rather than a group.
                            break;
                        } // otherwise collect into a mixed group
                        else {
                            if (mixed == null) {
                                mixed = new SentinelList();
                            }
                            // if is string
                            if (element2 instanceof String) {
                                if (((String) element2).endsWith("png")) {
                                    Texture texture = (Texture) ScriptGameScreen
                                            .getAssetManager().loadAndGet(
                                                    "data/" + (String) element2,
                                                    Texture.class);
                                    mixed.add(texture);
                                }
                            } // if is config
                            else if (element2 instanceof ConfigElement) {
                                ConfigElement element3 = (ConfigElement) element2;
                                Object resourceRef = element3.get(1);
                                if (resourceRef instanceof String
                                        && ((String) resourceRef)
                                                .endsWith("xani")) {
                                    AnimationData anim = (AnimationData) ScriptGameScreen
                                            .getAssetManager().loadAndGet(
                                                    (String) resourceRef,
                                                    AnimationData.class);
                                    int layer = (int) DataUtils.toNumber(element3.get(2)).longValue();
                                    SequenceItem item = new SequenceItem(this, anim, layer);
                                    mixed.add(item);
                                }
                            }
                        }
                    }
                    // A group is added only if some non-xani item was seen, even if every one of
                    // those items was skipped.
                    if (mixed != null) {
                        sequence.add(mixed);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void update(float dt) {
        super.update(dt);
        camera.update();
        // update elapsed
        elapsed += dt;
        // if index is the end of sequence
        if (index == sequence.size()) {
            index = sequence.size() - 1;
            if (logoAnim == null) {
                // create animator
                logoAnim = new LoadingScreen();
                // attach it as a child
                addChild(logoAnim);
            } else if (!getChildren().contains(logoAnim)) {
                // mark as finished
                finished = true;
            }
        }
        // Leaving needs a touch after finished is set, so the last step stays on screen until the
        // player taps.
        if (Gdx.input.justTouched()) {
            // if finished
            if (finished) {
                // remove this
                removeFromParent();
                // open the map screen
                MapScreen mapScreen = new MapScreen();
                mapScreen.setup(0);
                PalaceWarScreen.getInstance().addChild(mapScreen);
            }
        }
        if (ChannelManager.getInstance().getChannel().equals("AUER")
                || ChannelManager.getInstance().getChannel().equals("GM")) {
            if (PalaceWarScreen.getInstance().getActor(0) != null) {
            }
        } else if (ChannelManager.getInstance().getChannel().equals("TM")) {
            if (PalaceWarScreen.getInstance().getActor(1) != null) {
            }
        }
    }

    @Override
    public final void sendMessage(int msg, Object sender, Object data) {
        super.sendMessage(msg, sender, data);
        if (msg == 0) {
            // Message 0 with code 0 from the LoadingScreen child means it has completed. The logo
            // resources are then unloaded and the title steps replace them.
            int msgCode = ((Integer) data).intValue();
            // complete loading animation
            if (msgCode == 0) {
                if (sender == logoAnim) {
                    // if has title data
                    if (titleData != null) {
                        GameAssetManager scene = ScriptGameScreen
                                .getAssetManager();
                        // remove previous objects
                        for (Object object : sequence) {
                            if (object instanceof SentinelList) {
                                SentinelList items = (SentinelList) object;
                                int num = 0;
                                while (num < items.size()) {
                                    scene.unloadObject(items.get(num++));
                                }
                            } else {
                                scene.unloadObject(object);
                            }
                        }
                        // clear all objects
                        sequence.clear();
                        // build new sequence
                        buildSequence(titleData);
                        // set index to 0
                        index = 0;
                    } else {
                        // no title: go straight to the map screen
                        removeFromParent();
                        MapScreen mapScreen = new MapScreen();
                        mapScreen.setup(0);
                        PalaceWarScreen.getInstance().addChild(mapScreen);
                    }
                }
            }
        }
    }

    /**
     * A null config is ignored. Logos are built right away, while Title is kept until the loading
     * animation completes.
     */
    public final void load(ConfigElement data) {
        if (data == null) {
            return;
        }
        buildSequence((ConfigElement) ((ConfigElement) data).get("Logos"));
        titleData = (ConfigElement) ((ConfigElement) data).get("Title");
    }

    @Override
    public final void setPaused(boolean paused) {
        super.setPaused(paused);
        if (paused) {
            if (ChannelManager.getInstance().getChannel().equals("AUER")
                    || ChannelManager.getInstance().getChannel().equals("GM")) {
                if (PalaceWarScreen
                        .getInstance().getActor(0) != null) {
                }
            } else if (ChannelManager.getInstance().getChannel().equals("TM")) {
                if (PalaceWarScreen
                        .getInstance().getActor(1) != null) {
                }
            }
        } else if (ChannelManager.getInstance().getChannel().equals("AUER")
                || ChannelManager.getInstance().getChannel().equals("GM")) {
            if (PalaceWarScreen
                    .getInstance().getActor(0) != null) {
            }
        } else if (ChannelManager.getInstance().getChannel().equals("TM")) {
            if (PalaceWarScreen
                    .getInstance().getActor(1) != null) {
            }
        }
    }

    @Override
    public final void lateUpdate(float dt) {
        super.lateUpdate(dt);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // index -1 is turned into 0 on the first frame, with elapsed zeroed.
        if (index < 0) {
            elapsed = 0;
            index++;
        }
        if (index < sequence.size()) {
            Object item = sequence.get(index);
            if (item instanceof Texture) {
                // draw texture
                batch.draw((Texture) item, 0, 0,
                        ScriptGameScreen.screenWidth,
                        ScriptGameScreen.screenHeight);
                // elapsed is reset on every advance, so each step is timed from its own start.
                if (elapsed > holdTime) {
                    elapsed = 0;
                    // increase index
                    ++index;
                }
            } else if (item instanceof SequenceItem) {
                SequenceItem item2 = (SequenceItem) item;
                item2.getAnim().update(dt);
                item2.getAnim().draw(item2.getLayer(), batch,
                        ScriptGameScreen.screenWidth / 2.0f, ScriptGameScreen.screenHeight / 2.0f);
                if (item2.getAnim().isFinished(item2.getLayer())) {
                    elapsed = 0;
                    // increase index
                    ++index;
                }
            } else if (item instanceof SentinelList) {
                SentinelList items = (SentinelList) item;
                for (int i = 0; i < items.size(); ++i) {
                    Object object = items.get(i);
                    if (object instanceof Texture) {
                        batch.draw((Texture) object, 0, 0,
                                ScriptGameScreen.screenWidth,
                                ScriptGameScreen.screenHeight);
                        if (!(elapsed > holdTime)) {
                            continue;
                        }
                    } else if (object instanceof SequenceItem) {
                        SequenceItem item2 = (SequenceItem) object;
                        item2.getAnim().update(dt);
                        item2.getAnim().draw(item2.getLayer(), batch,
                                ScriptGameScreen.screenWidth / 2.0f,
                                ScriptGameScreen.screenHeight / 2.0f);
                        if (!item2.getAnim().isFinished(item2.getLayer())) {
                            continue;
                        }
                    }
                    // Bit i is reached only when texture i has passed holdTime or animation i has
                    // finished. The continue statements skip entries that are still running, and
                    // any other object type counts as done at once.
                    doneMask = doneMask | 1 << i;
                }
                boolean isDone = true;
                int i = 0;
                int length = items.size();
                while (i < length) {
                    if ((doneMask & 1 << i) == 0) {
                        isDone = false;
                        break;
                    }
                    ++i;
                }
                // The group advances only when every entry's bit is set. The mask is then cleared
                // for the next group.
                if (isDone) {
                    elapsed = 0;
                    // increase index
                    ++index;
                    // clear done mask
                    doneMask = 0;
                }
            }
        }
        batch.end();
    }

    @Override
    public final void onStop() {
        super.onStop();
        batch.dispose();
    }
}
