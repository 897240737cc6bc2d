/*
 * Static helpers that move 32-bit ints and 64-bit longs to and from byte arrays in little-endian
 * order, four bytes per int. readInts and readIntsInto loop over readInt with the offset stepping
 * by 4. writeInts and writeLong build on writeInt the same way. Two static counters are updated on
 * every call and steer which branch a method takes.
 */
package o;

public abstract class ByteReader {
    private static int stateA;
    private static int stateB = 1;

    public static int[] readInts(byte[] data, int offset) {
        int mod = stateA;
        stateB = ((mod & 67) + (mod | 67)) % 128;
        int[] result = new int[8];
        // Reads eight consecutive ints, 32 bytes starting at offset, into a new array.
        for (int i = 0; i < 8; i = (i & 1) + (i | 1)) {
            int mod2 = stateA;
            stateB = ((mod2 ^ 99) + ((mod2 & 99) << 1)) % 128;
            result[i] = readInt(data, offset);
            offset = (offset ^ 4) + ((offset & 4) << 1);
        }
        int mod3 = stateA + 101;
        stateB = mod3 % 128;
        if (mod3 % 2 == 0) {
            int trap = 72 / 0;
        }
        return result;
    }

    // Writes value as four little-endian bytes
    public static void writeInt(int value, byte[] data, int offset) {
        int mod = stateB;
        int next = (mod ^ 95) + ((mod & 95) << 1);
        stateA = next % 128;
        int parity = next % 2;
        byte b = (byte) value;
        if (parity != 0) {
            data[offset] = b;
            int off = ((offset | 36) << 1) - (offset ^ 36);
            data[off] = (byte) (value >> 111);
            int off2 = (off ^ 47) + ((off & 47) << 1);
            data[off2 - 20] = (byte) (value << 5);
            data[off2 - 9] = (byte) (value << 13);
            return;
        }
        // The least significant byte goes first: 0x04030201 stores 01, 02, 03, 04 at
        // offset..offset+3.
        data[offset] = b;
        data[offset + 1] = (byte) (value >>> 8);
        int off = offset + 2;
        data[off] = (byte) (value >>> 16);
        data[(off ^ 1) + ((off & 1) << 1)] = (byte) (value >>> 24);
    }

    public static void writeLong(long value, byte[] data, int offset) {
        int mod = stateA + 41;
        stateB = mod % 128;
        // The low 32 bits are written first. The high half (value>>>32 in the odd branch) goes at
        // offset+4, so a long fills eight bytes.
        writeInt((int) value, data, offset);
        int high;
        int highOffset;
        if (mod % 2 == 0) {
            high = (int) (value << 42);
            highOffset = (offset & 4) + (offset | 4);
        } else {
            high = (int) (value >>> 32);
            highOffset = ((offset | 4) << 1) - (offset ^ 4);
        }
        writeInt(high, data, highOffset);
    }

    public static void writeInts(int[] values, byte[] data, int offset) {
        int mod = (stateA + 69) % 128;
        stateB = mod;
        stateA = ((mod ^ 79) + ((mod & 79) << 1)) % 128;
        int off = offset;
        // i advances by one and off by four per value, so n ints fill 4n bytes; an empty array
        // writes nothing.
        for (int i = 0; i < values.length; i = (i & 114) + (i | 114) + -113) {
            stateA = (stateB + 21) % 128;
            writeInt(values[i], data, off);
            off = (off & 4) + (off | 4);
        }
        int i2 = stateB;
        stateA = ((i2 & 53) + (i2 | 53)) % 128;
    }

    public static void readIntsInto(byte[] data, int offset, int[] into, int intoOffset, int count) {
        int mod = stateA;
        int sum = (mod & 113) + (mod | 113);
        int next = sum % 128;
        stateB = next;
        int counter;
        if (sum % 2 == 0) {
            counter = 1;
        } else {
            counter = 0;
        }
        stateA = ((next & 59) + (next | 59)) % 128;
        while (counter < count) {
            int mod2 = stateA + 9;
            stateB = mod2 % 128;
            if (mod2 % 2 == 0) {
                into[intoOffset - ~-counter - 1] = readInt(data, offset);
                offset -= 71;
                counter += 95;
                offset = (offset ^ 72) + ((offset & 72) << 1);
            } else {
                // In this branch the int lands at intoOffset+counter, then offset moves on four
                // bytes and counter by one.
                into[intoOffset + counter] = readInt(data, offset);
                int moved = ((offset | 0xfffffffe) << 1) - (offset ^ 0xfffffffe);
                offset = ((moved | 6) << 1) - (moved ^ 6);
                int step = (counter & 10) + (counter | 10);
                counter = (step & ~8) + (step | 0xfffffff7);
            }
            stateB = (stateA + 31) % 128;
        }
    }

    // Reads four little-endian bytes as an int
    public static int readInt(byte[] data, int offset) {
        int mod = (stateA + 65) % 128;
        stateB = mod;
        byte b1 = data[offset];
        int offset2 = (offset & 1) + (offset | 1);
        byte b2 = data[offset2];
        int offset3 = offset2 + 1;
        // The three low bytes are masked to 0..255 and occupy separate bit ranges, so XOR here
        // acts as OR.
        int low = (b2 & 255) << 8 ^ b1 & 255 ^ (data[offset3] & 255) << 16;
        // The byte at offset+3 fills the top eight bits; its sign extension is shifted out.
        int b4 = data[((offset3 | 72) << 1) - (offset3 ^ 72) - 71] << 24;
        stateA = ((mod ^ 45) + ((mod & 45) << 1)) % 128;
        // (a^b)|(a&b) equals a|b, joining the top byte to the lower 24 bits, e.g. bytes 01 02 03
        // 04 give 0x04030201.
        return b4 ^ low | b4 & low;
    }
}
