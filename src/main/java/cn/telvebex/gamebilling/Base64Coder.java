/*
 * Holds the output buffer and write cursor for coders; Base64.encode asserts the cursor ends at
 * the buffer length.
 */
package cn.telvebex.gamebilling;

abstract class Base64Coder {
    public int outputPosition;
    public byte[] output;
}
