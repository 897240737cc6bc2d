/*
 * Wraps a byte stream and decrypts it in blocks of 4 to 8 bytes, XORing each block with key words
 * drawn from two KeyMixer states. fillBuffer is the one place that reads the source. It keeps one
 * byte of lookahead so it can tell when a block is the last, then drops the padding count stored
 * in that block's final byte. read, skip and available all call it, then move the shared
 * position/limit cursor over the decrypted block. Marking is not supported.
 */
package com.c.c;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecryptingInputStream extends FilterInputStream {
    /**
     * Slot 0-3 of keyE used for the next block; it starts at 0 and rekey cycles it.
     */
    private short offset;
    private int blockCounter;
    /**
     * One byte read ahead from the source; Integer.MAX_VALUE means not yet read, and a negative
     * value means end of stream.
     */
    private int nextByte;
    private final int blockSize;
    private byte[] data;
    private long[] keyE;
    private long[] size;
    /**
     * Starts equal to blockSize so that the first call to fillBuffer loads a block.
     */
    private int position;
    private int limit;
    private final int keyD;
    private final int keyF;

    private DecryptingInputStream(InputStream in, int keyA, int keyB, short offset, int encLen, int keyC, byte unused) {
        super(new BufferedInputStream(in, 4096));
        this.blockCounter = 1;
        this.nextByte = Integer.MAX_VALUE;
        // Clamps the requested size into 4..8, so 2 gives 4 and 12 gives 8; rekey takes one key
        // byte per data byte from a single 64-bit word.
        this.blockSize = Math.min(Math.max(offset, 4), 8);
        this.data = new byte[this.blockSize];
        this.keyE = new long[4];
        this.size = new long[4];
        this.position = this.blockSize;
        this.limit = this.blockSize;
        this.keyE = KeyMixer.seed(keyA ^ keyC, this.blockSize ^ keyC);
        this.size = KeyMixer.seed(keyB ^ keyC, encLen ^ keyC);
        this.keyD = 100;
        this.keyF = 100;
    }

    public DecryptingInputStream(InputStream in, int keyA, int keyB, short offset, int encLen, int keyC) {
        this(in, keyA, keyB, offset, encLen, keyC, (byte)0);
    }

    @Override
    public final int read() throws IOException {
        this.fillBuffer();
        int dat = this.position;
        int bSize = this.limit;
        if (dat >= bSize) {
            return -1;
        } else {
            byte[] bData = this.data;
            ++this.position;
            return bData[dat] & 255;
        }
    }

    @Override
    public final int read(byte[] buf, int pos, int len) throws IOException {
        int pSize = pos + len;

        for (int i = pos; i < pSize; ++i) {
            this.fillBuffer();
            if (this.position >= this.limit) {
                // Returns -1 only when nothing was copied; otherwise it returns the count copied
                // so far, which works out to i - pos.
                return i == pos ? -1 : len - (pSize - i);
            }
            byte[] tData = this.data;
            buf[i] = tData[this.position++];
        }
        return len;
    }

    @Override
    public final long skip(long bSkip) throws IOException {
        long num = 0;
        // Each skipped byte is decrypted through read, because the key state must advance block by
        // block.
        while (num < bSkip && this.read() != -1) {
            ++num;
        }
        return (long)num;
    }

    @Override
    public final boolean markSupported() {
        return false;
    }

    @Override
    public final int available() throws IOException {
        this.fillBuffer();
        return this.limit - this.position;
    }

    private void rekey() {
        KeyMixer.step(this.keyE, this.size, this.offset);
        for (int index = 0; index < this.blockSize; ++index) {
            // Byte index is XORed with byte index of the key word, lowest byte first: byte 0 uses
            // bits 0-7, byte 2 uses bits 16-23.
            this.data[index] = (byte)((int)((long)this.data[index] ^ (this.keyE[this.offset] >> (index << 3) & 255L)));
        }
        this.offset = (short)((this.offset + 1) % 4);
    }

    // Once the current block is used up, reads and decrypts the next one; after the last block the
    // padding length stored in its final byte is cut off.
    private int fillBuffer() throws IOException {
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        if (this.position == this.blockSize) {
            this.data[0] = (byte)this.nextByte;
            if (this.nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int read = 1;
            int tRead;
            // Loops until the block is full or the source returns 0 or -1, because one read may
            // return fewer bytes than asked.
            while ((tRead = this.in.read(this.data, read, this.blockSize - read)) > 0) {
                read += tRead;
                if (read >= this.blockSize) {
                    break;
                }
            }
            if (read < this.blockSize) {
                throw new IllegalStateException("unexpected block size");
            }
            // keyD and keyF are both 100, so this branch runs and every block is rekeyed.
            if (this.keyD == this.keyF) {
                this.rekey();
            } else {
                if (this.blockCounter <= this.keyD) {
                    this.rekey();
                }
                if (this.blockCounter < this.keyF) {
                    ++this.blockCounter;
                } else {
                    this.blockCounter = 1;
                }
            }
            this.nextByte = this.in.read();
            this.position = 0;
            // The block is last only when the lookahead hits end of stream. With blockSize 8 and a
            // final byte of 3, limit becomes 5.
            this.limit = this.nextByte < 0 ? this.blockSize - (this.data[this.blockSize - 1] & 255) : this.blockSize;
        }
        return this.limit;
    }
}
