/*
 * Computes the exact encoded length up front, lets a Base64Encoder fill a buffer of that size, and
 * returns the buffer as ASCII text.
 */
package cn.telvebex.gamebilling;

import java.io.UnsupportedEncodingException;

public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] input) {
        try {
            int origLength = input.length;
            Base64Encoder encoder = new Base64Encoder();
            int fullGroups = origLength / 3;
            // Example: 10 input bytes give 3 full groups, so 12 characters, plus 4 with padding or
            // 2 without padding for the 1 leftover byte.
            int outputLength = fullGroups * 4;
            if (encoder.doPadding) {
                int remainder = origLength % 3;
                if (remainder > 0) {
                    outputLength += 4;
                }
            } else {
                int remainder = origLength % 3;
                switch (remainder) {
                    case 1:
                        outputLength += 2;
                        break;
                    case 2:
                        outputLength += 3;
                        break;
                }
            }
            if (encoder.doNewline && origLength > 0) {
                // Adds one line break per started 57-byte input line, or two characters per line
                // when CR is also written. Example: 58 bytes give (57 / 57) + 1 = 2 lines.
                int lineCount = (origLength - 1) / 57 + 1;
                int newLineMultiplier = (encoder.doCr ? 2 : 1);
                outputLength += lineCount * newLineMultiplier;
            }
            encoder.output = new byte[outputLength];
            encoder.process(input, origLength);
            assert encoder.outputPosition == outputLength;
            return new String(encoder.output, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support US-ASCII, so this branch cannot be reached.
            throw new AssertionError(e);
        }
    }
}
