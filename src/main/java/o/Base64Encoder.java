/*
 * Turns bytes into text, writing four output bytes for every three input bytes from a 64-entry
 * alphabet, with a pad byte for a short final group. encode splits the input into chunks of at
 * most 54 bytes. encodeBlock writes each chunk into a 72-byte buffer, and that buffer is then
 * written to the stream. The constructor builds a 128-entry reverse table. Two static counters are
 * shared by all instances and updated on every call, and some branches depend on their parity.
 */
package o;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Encoder implements Encoder {
    private static int lastState;
    private static int stateIndex = 1;
    private byte[] alphabet = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    private byte padByte = 61;
    /**
     * Reverse lookup from an alphabet value to its position; initDecodeTable fills it, and every
     * other slot stays -1.
     */
    private byte[] decodeTable = new byte[128];

    @Override
    public final int getEncodedSize(int numBytes) {
        int mod = stateIndex;
        int next = mod + 53;
        lastState = next % 128;
        // In the even branch the size is four bytes per started group of three, e.g. 5 bytes ->
        // (5+2)/3 = 2 groups -> 8.
        int size = next % 2 != 0 ? numBytes >> 3 >>> 3 << 3 : (numBytes + 2) / 3 << 2;
        lastState = ((mod & 0x31) + (mod | 0x31)) % 128;
        return size;
    }

    // Encodes at most 54 input bytes (72 output characters) per chunk
    @Override
    public final int encode(byte[] data, int offset, int length, OutputStream out) throws IOException {
        int mod = lastState;
        stateIndex = ((mod ^ 0x6b) + ((mod & 0x6b) << 1)) % 128;
        byte[] buf = new byte[72];
        int total = length;
        int next = mod + 89;
        while (true) {
            stateIndex = next % 128;
            if (length <= 0) {
                // The result is (total+2)/3*4, computed from the original length rather than
                // summed from the writes, e.g. 5 bytes -> 8.
                return (((total | 2) << 1) - (total ^ 2)) / 3 << 2;
            }
            int mod3 = lastState;
            stateIndex = ((mod3 ^ 0x51) + ((mod3 & 0x51) << 1)) % 128;
            // 54 bytes is 18 full groups, which exactly fills the 72 bytes of buf; only the count
            // that encodeBlock returns is written.
            int c = Math.min(54, length);
            out.write(buf, 0, encodeBlock(data, offset, c, buf));
            offset += c;
            int negC = -c;
            // This works out to length minus c, e.g. 100 -> 46 -> 0 over two passes, which ends
            // the loop.
            length = ((length | negC) << 1) - (length ^ negC);
            next = lastState + 121;
        }
    }

    // Encodes one chunk into out and returns the number of characters written
    private int encodeBlock(byte[] data, int offset, int length, byte[] out) {
        int mod = lastState + 73;
        stateIndex = mod % 128;
        // When mod is odd, end is offset+length-2, so a group is only started while at least three
        // bytes remain.
        int end = mod % 2 == 0 ? (offset ^ length) + ((offset & length) << 1) + 4 : offset - ~length - 3;
        int outPtr = 0;
        int inPtr = offset;
        // Each pass turns data[inPtr..inPtr+2] into four output bytes. These are the top six bits
        // of the first byte, its low two bits with the top four of the second, the second's low
        // four bits with the top two of the third, and the third's low six bits. inPtr then
        // advances by 3 and outPtr by 4.
        while (inPtr < end) {
            int mod2 = stateIndex;
            lastState = ((mod2 & 0x1b) + (mod2 | 0x1b)) % 128;
            int second = (inPtr & 1) + (inPtr | 1);
            byte d0 = data[inPtr];
            int shifted = second - 110;
            int third = ((shifted | 0x6f) << 1) - (shifted ^ 0x6f);
            int b = data[second] & 0xff;
            byte b2 = data[third];
            int outPtr2 = (outPtr & 1) + (outPtr | 1);
            byte[] bArr = this.alphabet;
            out[outPtr] = bArr[d0 >>> 2 & 0x3f];
            out[outPtr2] = bArr[(d0 << 4 | b >>> 4) & 0x3f];
            int outPtr3 = outPtr2 + 2;
            out[outPtr2 + 1] = bArr[(b << 2 ^ (b2 & 0xff) >>> 6) & 0x3f];
            int outPtr4 = (outPtr3 & 0x16) + (outPtr3 | 0x16);
            out[outPtr3] = bArr[b2 & 0x3f];
            lastState = (mod2 + 39) % 128;
            inPtr = (third & 1) + (third | 1);
            outPtr = (outPtr4 ^ 0xffffffeb) + ((outPtr4 & ~0x14) << 1);
        }
        // remaining is length minus the bytes already consumed, so it is 0, 1 or 2 and picks the
        // tail case; e.g. length 5 leaves 2.
        int negConsumed = -(inPtr - ~-offset - 1);
        int remaining = ((length | negConsumed) << 1) - (negConsumed ^ length);
        if (remaining != 1) {
            if (remaining != 2) {
                return outPtr;
            }
            // Two leftover bytes give three alphabet bytes and one pad at outPtr..outPtr+3, and
            // the method returns outPtr+4.
            int b4 = data[inPtr] & 0xff;
            int b5 = data[(inPtr ^ 0xffffffe9) + ((inPtr & ~0x16) << 1) + 24] & 0xff;
            int outPtr8 = outPtr + 1;
            byte[] bArr3 = this.alphabet;
            out[outPtr] = bArr3[b4 >>> 2 & 0x3f];
            int outPtr9 = (outPtr8 & 0x46) + (outPtr8 | 0x46);
            out[outPtr8] = bArr3[(b4 << 4 ^ b5 >>> 4) & 0x3f];
            int outPtr10 = outPtr9 - 68;
            out[outPtr9 - 69] = bArr3[b5 << 2 & 0x3f];
            out[outPtr10] = this.padByte;
            lastState = (stateIndex + 3) % 128;
            return ((outPtr10 | 1) << 1) - (outPtr10 ^ 1);
        }
        // One leftover byte gives its top six bits, then its low two bits shifted up, then two pad
        // bytes, and the method returns outPtr+4.
        int b3 = data[inPtr] & 0xff;
        int outPtr6 = ((outPtr | 1) << 1) - (outPtr ^ 1);
        byte[] bArr2 = this.alphabet;
        out[outPtr] = bArr2[b3 >>> 2 & 0x3f];
        int outPtr7 = (outPtr6 & 1) + (outPtr6 | 1);
        out[outPtr6] = bArr2[b3 << 4 & 0x3f];
        int outPtr8 = outPtr7 + 1;
        byte pad = out[outPtr7] = this.padByte;
        int outPtr9 = (outPtr8 ^ 0xfffffff4) + ((outPtr8 & ~0xb) << 1);
        out[outPtr8] = pad;
        int mod7 = lastState;
        stateIndex = (((mod7 | 0x1b) << 1) - (mod7 ^ 0x1b)) % 128;
        return (outPtr9 & 0xd) + (outPtr9 | 0xd);
    }

    // Fills the table with -1, then maps each alphabet character back to its index
    private void initDecodeTable() {
        int mod = stateIndex + 35;
        lastState = mod % 128;
        int parity = mod % 2;
        int i = 0;
        int i2;
        if (parity != 0) {
            i2 = 1;
        } else {
            i2 = 0;
        }
        while (true) {
            byte[] bArr = this.decodeTable;
            if (i2 >= bArr.length) {
                break;
            }
            int mod2 = lastState;
            int next = (mod2 ^ 5) + ((mod2 & 5) << 1);
            stateIndex = next % 128;
            if (next % 2 == 0) {
                bArr[i2] = -1;
                i2 += 83;
                i2 = ((i2 & ~0x1a) << 1) + (i2 ^ 0xffffffe5);
                continue;
            }
            bArr[i2] = -1;
            i2++;
        }
        int j = lastState;
        stateIndex = ((j & 0x3f) + (j | 0x3f)) % 128;
        while (true) {
            byte[] chars = this.alphabet;
            if (i >= chars.length) {
                return;
            }
            int mod3 = stateIndex + 65;
            lastState = mod3 % 128;
            if (mod3 % 2 != 0) {
                this.decodeTable[chars[i]] = (byte) i;
                i = (i & 0x27) + (i | 0x27);
                continue;
            }
            // Alphabet values serve directly as indexes into the 128-entry table, and the stored
            // byte is the position.
            this.decodeTable[chars[i]] = (byte) i;
            int i4 = (i ^ 0x40) + ((i & 0x40) << 1);
            i = (i4 & ~0x3e) + (i4 | 0xffffffc1);
        }
    }

    public Base64Encoder() {
        // The reverse table is filled once per instance, before any encode call can run.
        initDecodeTable();
    }
}
