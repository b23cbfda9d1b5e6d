/*
 * Plays a start-up sequence of full-screen images and animations built from config, then a loading
 * child, then an optional title sequence, and finally opens the map screen. load builds the logo
 * sequence and keeps the title config. lateUpdate draws the entry at index and advances when an
 * image has shown for holdTime seconds, when an animation layer has finished, or when every member
 * of a mixed group is done. update watches for the end of the sequence: the first time, it
 * attaches a LoadingScreen; once that child is gone, it marks the screen finished so a touch opens
 * the map screen. When message 0 with code 0 arrives from the loading child, the sequence is
 * unloaded and rebuilt from the title config, or, with no title, the map screen opens at once.
 */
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

public final class LogoScreen extends ActionNode implements Action {

    /**
     * Seconds that each image, alone or in a group, stays before it counts as done.
     */
    private static float holdTime = 1.5f;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    /**
     * Entries are a Texture, a SequenceItem, or a nested SentinelList of textures and
     * SequenceItems shown together.
     */
    private SentinelList sequence;
    /**
     * Index of the current entry; it is -1 before the first draw, which zeroes elapsed and moves
     * it to 0.
     */
    private int index = -1;
    /**
     * Seconds since the current entry started; it grows in update and is zeroed whenever the index
     * advances.
     */
    private float elapsed;
    private LoadingScreen loadingScreen;
    /**
     * Bit i is set once entry i of the current mixed group is done; the mask is cleared when the
     * group completes.
     */
    private int doneMask;
    /**
     * Config for the sequence shown after loading, or null for none.
     */
    private ConfigElement titleData;
    /**
     * Set once the sequence has ended after the loading child left; a touch then opens the map
     * screen.
     */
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

    private void buildSequence(ConfigElement steps) {
        // build sequence
        try {
            // Any exception while reading ends the build, keeping the entries already added.
            int size = steps.size();
            // Config lists are read at indexes 1 through size.
            for (int i = 1; i <= size; ++i) {
                Object step = steps.get(i);
                // if step is string
                if (step instanceof String) {
                    // A plain string step is loaded from the data folder as an image if it ends in
                    // png; other strings are ignored.
                    if (((String) step).endsWith("png")) {
                        Texture texture = (Texture) ScriptGameScreen
                                .getAssetManager().loadAndGet(
                                        "data/" + step,
                                        Texture.class);
                        sequence.add(texture);
                    }
                } // if step is config
                else if (step instanceof ConfigElement) {
                    ConfigElement group = (ConfigElement) step;
                    int groupSize = group.size();
                    SentinelList mixed = null;
                    // The group is scanned in order. For a step like {"intro.xani", 3}, the first
                    // entry is an animation file, so one SequenceItem on layer 3, taken from the
                    // group's second entry, is added and the rest of the group is not read.
                    for (int j = 1; j <= groupSize; ++j) {
                        Object entry = group.get(j);
                        // if animation file
                        if (entry instanceof String
                                && ((String) entry).endsWith("xani")) {
                            AnimationData anim = (AnimationData) ScriptGameScreen
                                    .getAssetManager().loadAndGet((String) entry,
                                            AnimationData.class);
                            int layer = (int) DataUtils.toNumber(group.get(2)).longValue();
                            SequenceItem item = new SequenceItem(this, anim, layer);
                            sequence.add(item);
                            break;
                        } // otherwise collect into a mixed group
                        else {
                            // Other entries go into a mixed group: png strings become images, and
                            // nested configs whose first entry is an xani file become animations
                            // on the layer given by their second entry.
                            if (mixed == null) {
                                mixed = new SentinelList();
                            }
                            // if is string
                            if (entry instanceof String) {
                                if (((String) entry).endsWith("png")) {
                                    Texture texture = (Texture) ScriptGameScreen
                                            .getAssetManager().loadAndGet(
                                                    "data/" + entry,
                                                    Texture.class);
                                    mixed.add(texture);
                                }
                            } // if is config
                            else if (entry instanceof ConfigElement) {
                                ConfigElement entryConfig = (ConfigElement) entry;
                                Object resourceRef = entryConfig.get(1);
                                if (resourceRef instanceof String
                                        && ((String) resourceRef)
                                                .endsWith("xani")) {
                                    AnimationData anim = (AnimationData) ScriptGameScreen
                                            .getAssetManager().loadAndGet(
                                                    (String) resourceRef,
                                                    AnimationData.class);
                                    int layer = (int) DataUtils.toNumber(entryConfig.get(2)).longValue();
                                    SequenceItem item = new SequenceItem(this, anim, layer);
                                    mixed.add(item);
                                }
                            }
                        }
                    }
                    // The mixed group is appended only if it was created, and after any animation
                    // item already added from the same group.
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
            // The loading child is made only once; later passes here only check whether it has
            // left the children, which sets finished.
            if (loadingScreen == null) {
                // create animator
                loadingScreen = new LoadingScreen();
                // attach it as a child
                addChild(loadingScreen);
            } else if (!getChildren().contains(loadingScreen)) {
                // mark as finished
                finished = true;
            }
        }
        // Touches are ignored until finished is set.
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
        // Only message 0 with code 0 from the loading child is handled here; other messages go to
        // the base class only.
        if (msg == 0) {
            int msgCode = ((Integer) data).intValue();
            // complete loading animation
            if (msgCode == 0) {
                if (sender == loadingScreen) {
                    // if has title data
                    if (titleData != null) {
                        GameAssetManager assetManager = ScriptGameScreen
                                .getAssetManager();
                        // remove previous objects
                        for (Object object : sequence) {
                            if (object instanceof SentinelList) {
                                SentinelList items = (SentinelList) object;
                                int num = 0;
                                while (num < items.size()) {
                                    assetManager.unloadObject(items.get(num++));
                                }
                            } else {
                                assetManager.unloadObject(object);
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

    public final void load(ConfigElement data) {
        // With null data, the sequence stays empty and no title is kept.
        if (data == null) {
            return;
        }
        // The Logos list plays first; Title is held until the loading child reports completion.
        buildSequence((ConfigElement) data.get("Logos"));
        titleData = (ConfigElement) data.get("Title");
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
        // The first draw starts timing from zero.
        if (index < 0) {
            elapsed = 0;
            index++;
        }
        // An index at the end of the sequence draws nothing this frame; update then pulls it back.
        if (index < sequence.size()) {
            Object item = sequence.get(index);
            if (item instanceof Texture) {
                // draw texture
                batch.draw((Texture) item, 0, 0,
                        ScriptGameScreen.screenWidth,
                        ScriptGameScreen.screenHeight);
                // An image entry advances once it has shown longer than holdTime, that is, after
                // about 1.5 seconds.
                if (elapsed > holdTime) {
                    elapsed = 0;
                    // increase index
                    ++index;
                }
            } else if (item instanceof SequenceItem) {
                SequenceItem sequenceItem = (SequenceItem) item;
                // Animations are advanced here in the draw pass rather than in update, and are
                // drawn centered on the screen.
                sequenceItem.getAnim().update(dt);
                sequenceItem.getAnim().draw(sequenceItem.getLayer(), batch,
                        ScriptGameScreen.screenWidth / 2.0f, ScriptGameScreen.screenHeight / 2.0f);
                if (sequenceItem.getAnim().isFinished(sequenceItem.getLayer())) {
                    elapsed = 0;
                    // increase index
                    ++index;
                }
            } else if (item instanceof SentinelList) {
                SentinelList items = (SentinelList) item;
                // All members are drawn each frame in list order, images full screen, so later
                // members cover earlier images.
                for (int i = 0; i < items.size(); ++i) {
                    Object object = items.get(i);
                    if (object instanceof Texture) {
                        batch.draw((Texture) object, 0, 0,
                                ScriptGameScreen.screenWidth,
                                ScriptGameScreen.screenHeight);
                        // A member sets its bit only when done: an image after holdTime, an
                        // animation when its layer has finished; continue skips the bit otherwise.
                        if (!(elapsed > holdTime)) {
                            continue;
                        }
                    } else if (object instanceof SequenceItem) {
                        SequenceItem sequenceItem = (SequenceItem) object;
                        sequenceItem.getAnim().update(dt);
                        sequenceItem.getAnim().draw(sequenceItem.getLayer(), batch,
                                ScriptGameScreen.screenWidth / 2.0f,
                                ScriptGameScreen.screenHeight / 2.0f);
                        if (!sequenceItem.getAnim().isFinished(sequenceItem.getLayer())) {
                            continue;
                        }
                    }
                    // Bits stay set across frames, so a finished member stays counted while the
                    // others are still running.
                    doneMask = doneMask | 1 << i;
                }
                // The group is done only when bits 0 through size - 1 are all set. With one image
                // and one animation, it advances once 1.5 seconds have passed and the animation
                // has finished, whichever comes later.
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
        // Disposes the batch created in the constructor.
        batch.dispose();
    }
}
