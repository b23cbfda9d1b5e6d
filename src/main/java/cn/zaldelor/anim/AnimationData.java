/*
 * Parses a binary animation file into arrays of sequences and animations. A sequence is a list of
 * sprite parts, each with a region, an orientation and an offset. An animation is a list of
 * entries that name a sequence and a hold count, plus hit and attack boxes picked per entry by
 * bitmask. Playback state for each animation is packed into one short: update advances every
 * running animation on a 0.1-second tick, and drawFrame and the box getters read the entry it
 * points to. Drawing needs spriteData, which load or AnimationLoader sets.
 */
package cn.zaldelor.anim;

import app.linked.LinkedMap;
import app.linked.SentinelList;

import java.io.DataInputStream;
import java.util.Iterator;

public class AnimationData implements com.badlogic.gdx.utils.Disposable {
    /**
     * Seconds gathered since the last tick; update sets it back to 0 rather than carrying over the
     * surplus.
     */
    private float elapsed;
    /**
     * Tick length in seconds; nothing in this class changes it.
     */
    private float frameDuration = 0.1F;
    private String name;
    /**
     * Number of sequences; sequenceLengths, regionIds, offsetX and offsetY are indexed by
     * sequence, then by part.
     */
    private short sequenceCount;
    private short[] sequenceLengths;
    /**
     * Bits 0-12 hold the sprite region and bits 13-15 an orientation code 0-7; for 0x4005 the
     * region is 5 and the orientation 2.
     */
    private short[][] regionIds;
    private short[][] offsetX;
    private short[][] offsetY;
    private short animationCount;
    // Per animation: low 10 bits hold the current entry index, the next 6 bits the remaining hold ticks.
    private short[] frameState;
    private short[] entryCounts;
    /**
     * Per animation and entry, the sequence drawn; frameHold gives the number of ticks that entry
     * is held.
     */
    private short[][] sequenceIndices;
    private byte[][] frameHold;
    /**
     * Per animation, a list of pairs. The first long is a mask whose bit i selects entry i. The
     * second packs x, y, width and height as signed 16-bit fields, from the high bits down. A long
     * shift uses only the low 6 bits of its count, so entries 64 and above test the same bits as
     * entries 0-63.
     */
    private long[][][] hitBoxes;
    /**
     * Same layout as hitBoxes, read by getAttackBox.
     */
    private long[][][] attackBoxes;
    private SpriteData spriteData;
    /**
     * Its keys are the animation indexes whose textures refreshCaches rebuilds; it must be
     * non-null whenever cache is.
     */
    private LinkedMap keys;
    /**
     * Maps an Integer animation index to a Texture; refreshCaches and dispose dispose every value.
     */
    private LinkedMap cache;
    /**
     * Holds each instance whose file was read in full; dispose removes it, and refreshCaches walks
     * it.
     */
    private static final SentinelList instances;

    static {
        instances = new SentinelList();
    }

    /**
     * Reads sequences, then animations; a read error is thrown on, so no partly filled object
     * is handed out.
     */
    AnimationData(String fileName) {
        DataInputStream stream = null;
        try {
            // The file is read from the internal data folder, whatever resolver a loader was
            // given.
            stream = new DataInputStream(com.badlogic.gdx.Gdx.files.internal("data/" + fileName).read());
            // One leading byte is read and not used.
            stream.readByte();
            // The name length is one unsigned byte, so the name is at most 255 bytes, decoded with
            // the platform default charset. The name is also the asset name of the SpriteData.
            int nameLength = stream.readUnsignedByte();
            byte[] nameBytes = new byte[nameLength];
            stream.readFully(nameBytes, 0, nameLength);
            this.name = new String(nameBytes, 0, nameLength);
            // A negative count makes the array allocation throw, and the catch below rethrows
            // that.
            this.sequenceCount = stream.readShort();
            this.sequenceLengths = new short[sequenceCount];
            this.regionIds = new short[sequenceCount][];
            this.offsetX = new short[sequenceCount][];
            this.offsetY = new short[sequenceCount][];
            int j = 0;
            // Each sequence is a short part count, followed by three shorts per part: region id, x
            // offset and y offset.
            while (j < sequenceCount) {
                this.sequenceLengths[j] = stream.readShort();
                this.regionIds[j] = new short[sequenceLengths[j]];
                this.offsetX[j] = new short[sequenceLengths[j]];
                this.offsetY[j] = new short[sequenceLengths[j]];
                int k = 0;
                while (k < sequenceLengths[j]) {
                    this.regionIds[j][k] = stream.readShort();
                    this.offsetX[j][k] = stream.readShort();
                    this.offsetY[j][k] = stream.readShort();
                    k++;
                }
                j++;
            }

            // Each animation gives a byte hit-box count and that many pairs of longs, then the
            // same for attack boxes. Then comes a short entry count, and per entry a short
            // sequence index and a byte hold.
            animationCount = stream.readShort();
            this.frameState = new short[animationCount];
            this.entryCounts = new short[animationCount];
            this.sequenceIndices = new short[animationCount][];
            this.frameHold = new byte[animationCount][];
            this.hitBoxes = new long[animationCount][][];
            this.attackBoxes = new long[animationCount][][];
            int m = 0;
            int boxCount;
            int attackIndex;

            while (m < animationCount) {
                boxCount = stream.readByte();
                // A count of zero or below leaves the slot null, which the box getters treat as no
                // box.
                if (boxCount > 0) {
                    this.hitBoxes[m] = new long[boxCount][2];

                    int hitIndex = 0;
                    while (hitIndex < boxCount) {
                        this.hitBoxes[m][hitIndex][0] = stream.readLong();
                        this.hitBoxes[m][hitIndex][1] = stream.readLong();
                        hitIndex++;
                    }
                }

                boxCount = stream.readByte();
                if (boxCount > 0) {
                    this.attackBoxes[m] = new long[boxCount][2];
                    attackIndex = 0;
                    while (attackIndex < boxCount) {
                        this.attackBoxes[m][attackIndex][0] = stream.readLong();
                        this.attackBoxes[m][attackIndex][1] = stream.readLong();
                        attackIndex++;
                    }
                }

                this.entryCounts[m] = stream.readShort();
                this.sequenceIndices[m] = new short[entryCounts[m]];
                this.frameHold[m] = new byte[entryCounts[m]];

                int entryIndex = 0;

                while (entryIndex < entryCounts[m]) {
                    this.sequenceIndices[m][entryIndex] = stream.readShort();
                    this.frameHold[m][entryIndex] = stream.readByte();
                    entryIndex++;
                }

                m++;
            }
            // Registered only after the whole file is read, so refreshCaches never sees a partly
            // built object.
            instances.add(this);
        } catch (Exception e) {
            throw new com.badlogic.gdx.utils.GdxRuntimeException(e);
        } finally {
            // A failure while closing is ignored; by then the data is read or the error is already
            // thrown.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Parses the file, then loads the SpriteData named inside it synchronously through the shared
     * asset manager, which ScriptGameScreen.create sets up.
     */
    public static AnimationData load(String fileName) {
        AnimationData animation = new AnimationData(fileName);
        animation.spriteData = (SpriteData) ScriptGameScreen.getAssetManager().loadAndGet(animation.name, SpriteData.class);
        return animation;
    }

    /**
     * Unloads the SpriteData by the same name before freeing this object's arrays.
     */
    public static void release(AnimationData animation) {
        ScriptGameScreen.getAssetManager().unload(animation.name);
        animation.dispose();
    }

    /**
     * For every live instance with a cache, disposes all cached textures, then creates one new
     * texture per animation listed in keys.
     */
    static void refreshCaches() {
        Iterator bundleIterator;
        int key;
        Iterator keyIterator;
        short sequence;
        int regionId;
        for (bundleIterator = instances.iterator(); bundleIterator.hasNext(); ) {
            AnimationData bundle = (AnimationData) bundleIterator.next();
            if (bundle.cache == null) {
                continue;
            }
            for (keyIterator = bundle.cache.keySet().iterator(); keyIterator.hasNext(); ) {
                key = ((Integer) keyIterator.next()).intValue();
                ((com.badlogic.gdx.graphics.Texture) bundle.cache.get(Integer.valueOf(key))).dispose();
            }
            bundle.cache.clear();
            for (keyIterator = bundle.keys.keySet().iterator(); keyIterator.hasNext(); ) {
                key = ((Integer) keyIterator.next()).intValue();
                // The texture comes from the first part of the sequence at the animation's first
                // entry. Each key must therefore be a valid animation with at least one entry.
                sequence = bundle.sequenceIndices[key][0];
                regionId = bundle.regionIds[sequence][0];
                // Drops the orientation bits 13-15 and keeps the region, so 0x4005 gives 5.
                regionId &= 0x1FFF;
                bundle.cache.put(Integer.valueOf(key), bundle.spriteData.createTexture(regionId));
            }
        }
    }

    /**
     * Returns null when the animation has no hit box for its current entry. Otherwise returns an
     * axis-aligned rectangle anchored at (x, y), with scale 1 and origin (x, y).
     */
    public final com.badlogic.gdx.math.Polygon getHitPolygon(int index, float x, float y) {
        float[] box = null;
        if ((hitBoxes != null) && (hitBoxes.length != 0) && (hitBoxes[index] != null)) {
            int i = frameState[index] & 0x3FF;
            for (int j = 0; j < hitBoxes[index].length; j++) {
                // The first box whose mask has the current entry's bit wins; later matches are
                // ignored.
                if ((1L << i & hitBoxes[index][j][0]) != 0L) {
                    // The short casts keep the sign, so a field of 0xFFF6 becomes -10.
                    box = new float[]{(short) (hitBoxes[index][j][1] >> 48 & 0xFFFF), (short) (hitBoxes[index][j][1] >> 32 & 0xFFFF), (short) (hitBoxes[index][j][1] >> 16 & 0xFFFF), (short) (hitBoxes[index][j][1] & 0xFFFF)};

                    // Turns the stored top edge, measured downward, into a bottom edge in y-up
                    // space. A y of 10 and a height of 20 give -30, so the box spans -30 to -10.
                    box[1] = (-(box[1] + box[3]));
                    break;
                }
            }
        }
        com.badlogic.gdx.math.Polygon polygon;
        if (box == null) {
            polygon = null;
        } else {
            // Corners go bottom-left, bottom-right, top-right, top-left, which is counterclockwise
            // in y-up space.
            float[] vertices = new float[8];
            vertices[0] = (box[0] + x);
            vertices[1] = (box[1] + y);
            vertices[2] = (box[0] + box[2] + x);
            vertices[3] = (box[1] + y);
            vertices[4] = (box[0] + box[2] + x);
            vertices[5] = (box[1] + box[3] + y);
            vertices[6] = (box[0] + x);
            vertices[7] = (box[1] + box[3] + y);

            polygon = new com.badlogic.gdx.math.Polygon(vertices);
            polygon.dirty();
            polygon.setScale(1.0F, 1.0F);
            polygon.setOrigin(x, y);
        }

        return polygon;
    }

    /**
     * Like getHitPolygon, but the box comes from getAttackBox and may be mirrored about x, and the
     * scale applies around the origin (x, y).
     */
    public final com.badlogic.gdx.math.Polygon getAttackPolygon(int index, float x, float y, float scaleX, float scaleY, boolean flipX) {
        float[] box = getAttackBox(index);
        com.badlogic.gdx.math.Polygon polygon;
        if (box == null) {
            polygon = null;
        } else {
            if (flipX) {
                // Mirrors across the anchor: a left of 5 and a width of 10 give a left of -15, so
                // the box spans -15 to -5 instead of 5 to 15. Changing box in place touches no
                // stored data, because getAttackBox builds a new array on each call.
                box[0] = (-box[0] - box[2]);
            }
            float[] vertices = new float[8];
            vertices[0] = (box[0] + x);
            vertices[1] = (box[1] + y);
            vertices[2] = (box[0] + box[2] + x);
            vertices[3] = (box[1] + y);
            vertices[4] = (box[0] + box[2] + x);
            vertices[5] = (box[1] + box[3] + y);
            vertices[6] = (box[0] + x);
            vertices[7] = (box[1] + box[3] + y);

            polygon = new com.badlogic.gdx.math.Polygon(vertices);
            polygon.dirty();
            polygon.setScale(scaleX, scaleY);
            polygon.setOrigin(x, y);
        }
        return polygon;
    }

    final String getName() {
        return name;
    }

    /**
     * Runs at most one tick per call, even when delta spans several ticks.
     */
    public final void update(float delta) {
        elapsed = (elapsed + delta);
        if (elapsed < frameDuration) {
            return;
        }
        elapsed = 0.0F;
        int i = 0;
        while (i < frameState.length) {
            // Only running animations, those whose state is not 0, advance.
            if ((frameState[i] != 0) && (i < animationCount)) {
                int hold = frameState[i] >> 10 & 0x3F;
                short entry = (short) (frameState[i] & 0x3FF);
                // Each tick takes one from the hold. At 0 the next entry starts with its own hold,
                // wrapping to entry 0 after the last. Entry 2 with hold 1 becomes entry 3 with
                // hold frameHold[i][3].
                hold--;
                if (hold <= 0) {
                    entry = (short) (entry + 1);
                    if (entry >= entryCounts[i]) {
                        entry = 0;
                    }
                    // The hold goes into bits 10-15. An entry 0 whose hold is 0 packs to state 0,
                    // which stops the animation.
                    frameState[i] = ((short) (entry | frameHold[i][entry] << 10));
                } else {
                    frameState[i] = ((short) (hold << 10 | entry));
                }
            }
            i++;
        }
    }

    /**
     * Draws the current entry at (x, y) with no scale, rotation or flip.
     */
    public final void draw(int index, com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float x, float y) {
        drawFrame(index, batch, x, y, 1.0F, 1.0F, 0.0F, false, false);
    }


    /**
     * Draws each part of the current entry's sequence through spriteData. An exception from a bad
     * index, a null spriteData or a disposed object is swallowed, and nothing further is drawn in
     * that call.
     */
    public final void drawFrame(int index, com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float x, float y, float scaleX, float scaleY, float rotation, boolean flipX, boolean flipY) {

        try {
            short sequence = sequenceIndices[index][(frameState[index] & 0x3FF)];
            short partCount = sequenceLengths[sequence];

            for (int j = 0; j < partCount; j++) {
                int orientation = regionIds[sequence][j] >> 13 & 0x7;
                int region = regionIds[sequence][j] & 0x1FFF;
                float dx = offsetX[sequence][j];
                float dy = offsetY[sequence][j];
                // A horizontal flip negates the x offset and swaps orientation codes 0 with 2, 1
                // with 3, 4 with 5 and 6 with 7.
                if (flipX) {
                    switch (orientation) {
                        case 0:
                            orientation = 2;
                            break;
                        case 1:
                            orientation = 3;
                            break;
                        case 2:
                            orientation = 0;
                            break;
                        case 3:
                            orientation = 1;
                            break;
                        case 4:
                            orientation = 5;
                            break;
                        case 5:
                            orientation = 4;
                            break;
                        case 6:
                            orientation = 7;
                            break;
                        case 7:
                            orientation = 6;
                            break;
                        default:
                            orientation = 0;
                    }
                    dx = -dx;
                }

                // A vertical flip negates the y offset and swaps 0 with 1, 2 with 3, 4 with 6 and
                // 5 with 7. With both flips it works on the result of the horizontal one, so code
                // 0 becomes 2 and then 3.
                if (flipY) {
                    switch (orientation) {
                        case 0:
                            orientation = 1;
                            break;
                        case 1:
                            orientation = 0;
                            break;
                        case 2:
                            orientation = 3;
                            break;
                        case 3:
                            orientation = 2;
                            break;
                        case 4:
                            orientation = 6;
                            break;
                        case 5:
                            orientation = 7;
                            break;
                        case 6:
                            orientation = 4;
                            break;
                        case 7:
                            orientation = 5;
                            break;
                        default:
                            orientation = 0;
                    }

                    dy = -dy;
                }

                this.spriteData.drawFrameAt(batch, x, y, dx, dy, scaleX, scaleY, rotation, region, orientation);
            }

        } catch (Exception ignored) {
        }

    }

    /**
     * AnimationLoader sets this once the SpriteData dependency has loaded.
     */
    final void setSpriteData(SpriteData spriteData) {
        this.spriteData = spriteData;
    }

    /**
     * Returns a new array of x, bottom edge, width and height in y-up space, taken from the first
     * box whose mask covers the current entry. Returns null if no box matches.
     */
    public final float[] getAttackBox(int index) {
        if ((attackBoxes == null) || (attackBoxes.length == 0) || (attackBoxes[index] == null)) {
            return null;
        }
        int i = frameState[index] & 0x3FF;
        for (int j = 0; j < attackBoxes[index].length; j++) {
            if ((1L << i & attackBoxes[index][j][0]) != 0L) {
                float[] box = {(short) (attackBoxes[index][j][1] >> 48 & 0xFFFF), (short) (attackBoxes[index][j][1] >> 32 & 0xFFFF), (short) (attackBoxes[index][j][1] >> 16 & 0xFFFF), (short) (attackBoxes[index][j][1] & 0xFFFF)};

                box[1] = (-(box[1] + box[3]));
                return box;
            }
        }
        return null;
    }

    /**
     * Puts every animation that has entries back to entry 0. The hold is stored one higher because
     * the first tick takes one off: a hold of 3 is stored as 4, entry 0 stays through three ticks,
     * and the fourth tick moves on. The +1 also keeps a hold of 0 from packing to the stopped
     * state 0.
     */
    public final void resetAll() {
        for (int i = 0; i < frameState.length; i++) {
            if ((frameHold[i] == null) || (frameHold[i].length == 0)) {
                continue;
            }
            int j = frameHold[i][0];
            j++;
            frameState[i] = ((short) (j << 10));
        }
    }

    /**
     * True while the last entry shows with at most one tick of hold left, so the next tick wraps
     * to entry 0. With 5 entries, that is entry 4 with hold 1.
     */
    public final boolean isFinished(int index) {
        int entry = frameState[index] & 0x3FF;
        int hold = frameState[index] >> 10 & 0x3F;
        return (entry == entryCounts[index] - 1) && (hold <= 1);
    }

    /**
     * Indexes at or past animationCount are ignored.
     */
    public final void restart(int index) {
        if (index < animationCount) {
            // With zero entries there is no hold to read, so the state becomes 0: not started.
            if (entryCounts[index] <= 0) {
                frameState[index] = 0;
            } else {
                // Uses the same one-higher hold as resetAll.
                int j = frameHold[index][0];
                j++;
                frameState[index] = ((short) (j << 10 | 0));
            }
        }
    }

    /**
     * Frees the arrays, disposes cached textures and leaves the live-instance list, so
     * refreshCaches no longer touches this object. Afterwards drawFrame draws nothing and the box
     * getters return null, because the arrays they read are null.
     */
    @Override
    public final void dispose() {
        if (sequenceIndices != null) {
            for (int i = 0; i < sequenceIndices.length; i++) {
                sequenceIndices[i] = null;
                frameHold[i] = null;
            }
            sequenceIndices = null;
        }
        if (regionIds != null) {
            for (int i = 0; i < regionIds.length; i++) {
                regionIds[i] = null;
                offsetX[i] = null;
                offsetY[i] = null;
            }
            regionIds = null;
        }
        frameState = null;
        if (hitBoxes != null) {
            for (int i = 0; i < hitBoxes.length; i++) {
                hitBoxes[i] = null;
            }
            hitBoxes = null;
        }
        if (attackBoxes != null) {
            for (int i = 0; i < attackBoxes.length; i++) {
                attackBoxes[i] = null;
            }
            attackBoxes = null;
        }
        if (cache != null) {
            for (Iterator keyIterator = cache.keySet().iterator(); keyIterator.hasNext(); ) {
                int i = (Integer) keyIterator.next();
                ((com.badlogic.gdx.graphics.Texture) cache.get(Integer.valueOf(i))).dispose();
            }
            cache.clear();
            cache = null;
        }
        if (keys != null) {
            keys.clear();
        }
        keys = null;

        instances.remove(this);
    }
}
