/*
 * Base64 helpers that work on one four-character group at a time, with a standard or URL-safe
 * alphabet chosen by the URL_SAFE option bit. encode turns up to three bytes into four characters
 * padded with '='; decode reverses one group using a lookup table built on each call. A separate
 * string decode delegates to the JDK MIME decoder.
 */
package com.apptimize;

import java.util.Arrays;

final class Base64Codec {

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] URL_SAFE_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
    private static final int URL_SAFE = 16;

    private Base64Codec() {
    }

    private static byte[] getAlphabet(int options) {
        // Any options value with bit 16 set selects the URL-safe alphabet, which differs only in
        // using '-' and '_' for indexes 62 and 63.
        return (options & URL_SAFE) != 0 ? URL_SAFE_ALPHABET : ALPHABET;
    }

    static byte[] getDecodeTable(int options) {
        byte[] table = new byte[128];
        Arrays.fill(table, (byte) -9);
        table[' '] = table['\t'] = table['\n'] = table['\r'] = -5;
        table['='] = -1;
        byte[] alphabet = getAlphabet(options);
        for (int i = 0; i < alphabet.length; i++) {
            table[alphabet[i]] = (byte) i;
        }
        return table;
    }

    static byte[] encode(byte[] dest, byte[] src, int len, int options) {
        byte[] alphabet = getAlphabet(options);
        // Packs the input bytes big-endian into 24 bits, with missing bytes as zero. Example: "Ma"
        // (0x4D, 0x61) with len 2 gives 0x4D6100, which encodes as "TWE=".
        int bits = (len > 0 ? (src[0] & 0xFF) << 16 : 0)
                | (len > 1 ? (src[1] & 0xFF) << 8 : 0)
                | (len > 2 ? (src[2] & 0xFF) : 0);
        dest[0] = alphabet[bits >>> 18];
        dest[1] = alphabet[(bits >>> 12) & 0x3F];
        dest[2] = len > 1 ? alphabet[(bits >>> 6) & 0x3F] : (byte) '=';
        dest[3] = len > 2 ? alphabet[bits & 0x3F] : (byte) '=';
        return dest;
    }

    static int decode(byte[] src, int srcOff, byte[] dst, int dstOff, int options) {
        byte[] table = getDecodeTable(options);
        // Only the first two characters are required; the '=' checks below stop after one or two
        // bytes and return how many were written.
        int bits = (table[src[srcOff]] << 18) | (table[src[srcOff + 1]] << 12);
        dst[dstOff] = (byte) (bits >>> 16);
        if (src[srcOff + 2] == '=') {
            return 1;
        }
        bits |= table[src[srcOff + 2]] << 6;
        dst[dstOff + 1] = (byte) (bits >>> 8);
        if (src[srcOff + 3] == '=') {
            return 2;
        }
        bits |= table[src[srcOff + 3]];
        dst[dstOff + 2] = (byte) bits;
        return 3;
    }

    static byte[] decode(String body) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
        return java.util.Base64.getMimeDecoder().decode(body);
    }
}
