package cn.telvebex.gamebilling;

import java.io.UnsupportedEncodingException;

public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] input) {
        try {
            int origLength = input.length;
            Base64Encoder encoder = new Base64Encoder();
            int len3 = origLength / 3;
            int len4 = len3 * 4;
            if (encoder.doPadding) {
                int remainder = origLength % 3;
                if (remainder > 0) {
                    len4 += 4;
                }
            } else {
                int remainder = origLength % 3;
                switch (remainder) {
                    case 1:
                        len4 += 2;
                        break;
                    case 2:
                        len4 += 3;
                        break;
                }
            }
            if (encoder.doNewline && origLength > 0) {
                int lineCount = (origLength - 1) / 57 + 1;
                int newLineMultiplier = (encoder.doCr ? 2 : 1);
                len4 += lineCount * newLineMultiplier;
            }
            encoder.output = new byte[len4];
            encoder.process(input, origLength);
            assert encoder.outputPosition == len4;
            return new String(encoder.output, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
