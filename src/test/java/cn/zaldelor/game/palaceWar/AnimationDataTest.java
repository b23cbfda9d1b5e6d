package cn.zaldelor.game.palaceWar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zaldelor.anim.AnimationData;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** AnimationData's ticks, entry holds and the boxes each entry selects, read from a .xani file. */
public class AnimationDataTest {
    private static final long A = box(-10, -20, 20, 20);
    private static final long B = box(0, -5, 8, 10);
    private static final long C = box(-4, -4, 8, 8);
    private AnimationData animation;

    /**
     * Packs x, y, w and h as 16-bit fields, x in the top bits. Each value is masked first so that
     * a negative one's sign bits don't spill into the fields above it: box(-10, -20, 20, 20) holds
     * 0xFFF6, 0xFFEC, 0x0014 and 0x0014.
     */
    private static long box(int x, int y, int w, int h) {
        return (long) (x & 0xFFFF) << 48 | (long) (y & 0xFFFF) << 32 | (long) (w & 0xFFFF) << 16 | (h & 0xFFFF);
    }

    /**
     * Animation 0: entries held 2, 1 and 3 ticks; attack box A on entry 0, B on 1 and 2, then C
     * on 2 (never reached: the first match wins); hit box C on entry 1 only. Animation 1: two
     * entries, attack box C on the second. Animation 2: one entry, no boxes. Animation 3: 33
     * entries held 0 (one a tick), hit box C and attack box A on entry 32 only.
     */
    @Before
    public void load() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeByte(6);
        out.writeBytes("T.xmod");
        out.writeShort(1);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        // Four animations follow, each written by the loop below.
        out.writeShort(4);
        // In each pair the first long is a mask with bit i set for every entry the box covers, and
        // the second is the packed box.
        long[][][] attacks = {{{0b001, A}, {0b110, B}, {0b100, C}}, {{0b10, C}}, {}, {{1L << 32, A}}};
        long[][][] hits = {{{0b010, C}}, {}, {}, {{1L << 32, C}}};
        byte[][] holds = {{2, 1, 3}, {1, 1}, {1}, new byte[33]};
        for (int m = 0; m < 4; m++) {
            // Hit boxes go before attack boxes, and each list is led by a one-byte count.
            for (long[][] boxes : new long[][][] {hits[m], attacks[m]}) {
                out.writeByte(boxes.length);
                for (long[] b : boxes) {
                    out.writeLong(b[0]);
                    out.writeLong(b[1]);
                }
            }
            // A 16-bit entry count, then for each entry a short 0 and its hold byte.
            out.writeShort(holds[m].length);
            for (byte hold : holds[m]) {
                out.writeShort(0);
                out.writeByte(hold);
            }
        }
        File file = File.createTempFile("anim", ".xani");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), bytes.toByteArray());
        // Only internal("data/T.xani") is served from the temp file; every other call on Gdx.files
        // gives null.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[] {Files.class},
            (proxy, method, args) -> method.getName().equals("internal") && "data/T.xani".equals(args[0])
                ? new FileHandle(file) : null);
        // setAccessible lets the test call the String constructor whatever its access.
        Constructor<AnimationData> make = AnimationData.class.getDeclaredConstructor(String.class);
        make.setAccessible(true);
        animation = make.newInstance("T.xani");
    }

    @After
    public void unset() {
        // Gdx.files is static, so it is cleared here to keep later tests from reading through this
        // proxy.
        Gdx.files = null;
    }

    /** The entry animation 0 shows, told by its boxes. */
    private int entry() {
        // Entry 0's attack box A flips to y 0. Entries 1 and 2 both flip B to y -5, so only C, the
        // hit box on entry 1, tells those two apart.
        float[] box = animation.getAttackBox(0);
        if (box[1] == 0) {
            return 0;
        }
        return animation.getHitPolygon(0, 0, 0) != null ? 1 : 2;
    }

    @Test
    public void aTickEvery100msAdvancesEntriesByTheirHolds() {
        animation.restart(0);
        // under a tenth of a second nothing moves; time past a tick is dropped, not carried
        animation.update(0.05f);
        animation.update(0.04f);
        assertEquals(0, entry());
        // 0.09 + 0.05 gives the first tick, and each 0.1 update after it gives one more.
        animation.update(0.09f);
        animation.update(0.05f);
        int[] entries = new int[9];
        boolean[] finished = new boolean[9];
        for (int tick = 0; tick < 9; tick++) {
            animation.update(0.1f);
            entries[tick] = entry();
            finished[tick] = animation.isFinished(0);
        }
        // the first entry shows one tick past its hold after a restart, and the loop wraps to it
        assertArrayEquals(new int[] {0, 1, 2, 2, 2, 0, 0, 1, 2}, entries);
        assertArrayEquals(new boolean[] {false, false, false, false, true, false, false, false, false}, finished);

        // an animation never restarted stays on its first entry; a restart starts it
        assertNull(animation.getAttackBox(1));
        animation.restart(1);
        animation.update(0.1f);
        animation.update(0.1f);
        assertArrayEquals(new float[] {-4, -4, 8, 8}, animation.getAttackBox(1), 0);
        animation.restart(0);
        assertEquals(0, entry());
    }

    @Test
    public void boxesComeFromTheFirstBoxCoveringTheEntryWithYFlipped() {
        animation.restart(0);
        // y becomes -(y + h): the box stands above the anchor
        assertArrayEquals(new float[] {-10, 0, 20, 20}, animation.getAttackBox(0), 0);
        assertNull(animation.getHitPolygon(0, 0, 0));
        assertNull(animation.getAttackBox(2));
        assertNull(animation.getHitPolygon(2, 0, 0));
        // Four ticks: entry 0 holds three after a restart and entry 1 holds one, which lands on
        // entry 2.
        for (int tick = 0; tick < 4; tick++) {
            animation.update(0.1f);
        }
        // entry 2 is covered by B, then C: B wins
        assertArrayEquals(new float[] {0, -5, 8, 10}, animation.getAttackBox(0), 0);

        // attack polygons sit at the anchor, mirror around it and scale about it
        assertArrayEquals(new float[] {100, 195, 108, 195, 108, 205, 100, 205},
            animation.getAttackPolygon(0, 100, 200, 1, 1, false).getTransformedVertices(), 0);
        // Mirrored, B's x range of 0 to 8 becomes -8 to 0 about the anchor, so 92 to 100.
        assertArrayEquals(new float[] {92, 195, 100, 195, 100, 205, 92, 205},
            animation.getAttackPolygon(0, 100, 200, 1, 1, true).getTransformedVertices(), 0);
        // At scale 2, y -5 and height 10 become -10 and 20, so 190 to 210.
        assertArrayEquals(new float[] {100, 190, 116, 190, 116, 210, 100, 210},
            animation.getAttackPolygon(0, 100, 200, 2, 2, false).getTransformedVertices(), 0);
        assertTrue(animation.getAttackPolygon(0, 100, 200, 1, 1, false).contains(104, 200));
        assertFalse(animation.getAttackPolygon(0, 100, 200, 1, 1, false).contains(96, 200));
    }

    @Test
    public void entriesPast31MatchOnlyTheirOwnMaskBit() {
        animation.restart(3);
        // Holds of 0 last one tick each, so 31 ticks reach entry 31 and the next tick reaches
        // entry 32.
        for (int tick = 0; tick < 31; tick++) {
            animation.update(0.1f);
        }
        assertNull(animation.getAttackBox(3));
        assertNull(animation.getHitPolygon(3, 0, 0));
        // Entry 32 lies past the 32 bits of an int, so only bit 32 of the long mask written in
        // load() selects it.
        animation.update(0.1f);
        assertArrayEquals(new float[] {-10, 0, 20, 20}, animation.getAttackBox(3), 0);
        // C at (0, 0) gives x -4 to 4 and flipped y -(-4 + 8) = -4 to 4.
        assertArrayEquals(new float[] {-4, -4, 4, -4, 4, 4, -4, 4}, animation.getHitPolygon(3, 0, 0).getVertices(), 0);
    }
}
