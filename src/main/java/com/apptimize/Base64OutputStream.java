package com.apptimize;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {

    private boolean encodeMode;
    private int lineLength;
    private boolean breakLines;
    private byte[] buffer;
    private int bufferSize;
    private int bufferPos;
    private boolean suspendEncoding;
    private int options;
    private byte[] tmpBuffer;
    private byte[] decodeTable;

    private static final String[] logMessages;

    // Decodes the masked message table.
    static {
        final String[] encoded = {"", ""};
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                chars[position] = (char) (chars[position] ^ maskAt(position));
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        logMessages = decoded;
    }

    private static int maskAt(int position) {
        switch (position % 5) {
            case 0:
                return 3;
            case 1:
                return 16;
            case 2:
                return 65;
            case 3:
                return 68;
            default:
                return 53;
        }
    }

    /**
     * Constructs a Base64OutputStream.
     *
     * @param out   the <tt>java.io.OutputStream</tt> to which data will
     *              be written.
     * @param flags bit flags for controlling the encoder or decoder.
     */
    public Base64OutputStream(OutputStream out, int flags) {
        super(out);
        boolean flag = Bus.flag;
        this.breakLines = (flags & 8) != 0;
        this.encodeMode = (flags & 1) != 0;
        bufferSize = encodeMode ? 3 : 4;
        buffer = new byte[bufferSize];
        bufferPos = 0;
        lineLength = 0;
        suspendEncoding = false;
        tmpBuffer = new byte[4];
        options = flags;
        decodeTable = Base64Codec.getDecodeTable(flags);
        if (Log.controlValue != 0) {
            Bus.flag = !flag;
        }
    }

    /**
     * Writes the byte to the output stream after
     * converting to/from Base64 notation.
     * When encoding, bytes are buffered three
     * at a time before the output stream actually
     * gets a write() call.
     * When decoding, bytes are buffered four
     * at a time.
     *
     * @param theByte the byte to write
     */
    @Override
    public void write(int theByte)
            throws IOException {
        boolean b = Bus.flag;
        if (suspendEncoding) {
            super.out.write(theByte);
            return;
        }
        if (encodeMode) {
            buffer[bufferPos++] = (byte) theByte;
            if (bufferPos < bufferSize) {
                return;
            }
            out.write(Base64Codec.encode(tmpBuffer, buffer, bufferSize, options));

            lineLength += 4;
            if (breakLines && lineLength >= 76) {
                out.write((byte) '\n');
                lineLength = 0;
            }
            bufferPos = 0;
            if (!b) {
                return;
            }
        }
        if (decodeTable[theByte & 0x7F] > -5) {

            buffer[bufferPos++] = (byte) theByte;
            if (bufferPos < bufferSize) {
                return;
            }
            int len = Base64Codec.decode(buffer, 0, tmpBuffer, 0, options);
            out.write(tmpBuffer, 0, len);
            bufferPos = 0;
            if (!b) {
                return;
            }
        }
        if (decodeTable[theByte & 0x7F] != -5) {
            throw new IOException(Base64OutputStream.logMessages[1]);
        }
    }

    /**
     * Calls {@link #write(int)} repeatedly until <var>len</var>
     * bytes are written.
     *
     * @param theBytes array from which to read bytes
     * @param off      offset for array
     * @param len      max number of bytes to read into array
     */
    @Override
    public void write(byte[] theBytes, int off, int len)
            throws IOException {
        boolean bl = Bus.flag;
        if (suspendEncoding) {
            super.out.write(theBytes, off, len);
            return;
        }
        int n = 0;
        while (n < len) {
            write(theBytes[off + n]);
            ++n;
            if (bl) {
                break;
            }
        }
    }

    /**
     * Pads the buffer without closing the stream.
     *
     * @throws java.io.IOException if there's an error.
     */
    public void finish() throws IOException {
        if (bufferPos > 0) {
            if (encodeMode) {
                out.write(Base64Codec.encode(tmpBuffer, buffer, bufferPos, options));
                bufferPos = 0;
                if (!Bus.flag) {
                    return;
                }
            }
            throw new IOException(logMessages[0]);
        }
    }

    /**
     * Flushes and closes the stream.
     */
    @Override
    public void close() throws IOException {
        finish();
        super.close();

        buffer = null;
        out = null;
    }
}
