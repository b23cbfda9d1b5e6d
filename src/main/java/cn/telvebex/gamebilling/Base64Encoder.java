package cn.telvebex.gamebilling;

/**
 * Standard Base64 alphabet. Base64.encode sizes output from the three flags; a line end goes after
 * every 57 input bytes (76 characters) and at the end when doNewline is set.
 */
final class Base64Encoder extends Base64Coder {

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    public boolean doPadding = true;
    // The encoded text goes into a comma-separated record, so it has no line ends.
    public boolean doNewline = false;
    public boolean doCr = false;

    public void process(byte[] input, int len) {
        int p = 0;
        for (int i = 0; i < len; i += 3) {
            // The last group may hold 1 or 2 bytes; missing bytes count as zero.
            int n = Math.min(3, len - i);
            int v = (input[i] & 0xff) << 16 | (n > 1 ? (input[i + 1] & 0xff) << 8 : 0)
                    | (n > 2 ? input[i + 2] & 0xff : 0);
            for (int k = 0; k < 4; k++) {
                // n input bytes give n + 1 characters; e.g. 1 byte gives 2 characters and, with
                // padding, "==".
                if (k <= n) {
                    output[p++] = ALPHABET[(v >> (18 - 6 * k)) & 0x3f];
                } else if (doPadding) {
                    output[p++] = '=';
                }
            }
            // i + 3 is a multiple of 57 after every 19 groups, that is every 76 characters.
            if (doNewline && (i + 3 >= len || (i + 3) % 57 == 0)) {
                if (doCr) {
                    output[p++] = '\r';
                }
                output[p++] = '\n';
            }
        }
        // Callers read outputPosition as the length written into output.
        outputPosition = p;
    }

}
