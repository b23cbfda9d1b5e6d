/*
 * Checks the project's Base64.encode against the JDK's standard encoder on prefixes of one fixed
 * 200-byte pattern.
 */
package cn.telvebex.gamebilling;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class Base64Test {

    @Test
    public void encodeGivesStandardPaddedBase64WithoutLineBreaks() {
        byte[] bytes = new byte[200];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 37);
        }
        // Lengths 0 to 5 cover every padding remainder, and 57, 58 and 200 check that long output
        // gets no line breaks.
        for (int length : new int[] {0, 1, 2, 3, 4, 5, 57, 58, 200}) {
            byte[] input = Arrays.copyOf(bytes, length);
            assertEquals(java.util.Base64.getEncoder().encodeToString(input), Base64.encode(input));
        }
    }
}
