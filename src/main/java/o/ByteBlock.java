/*
 * Holds a byte array copied from a slice of a source array at construction; getData returns that
 * held array itself, not a new copy.
 */
package o;

public final class ByteBlock implements CipherParameters {
    private static int stateA;
    private static int stateB = 1;
    private byte[] data;

    public final byte[] getData() {
        int mod = stateB;
        stateA = (mod + 67) % 128;
        byte[] bArr = this.data;
        stateA = (mod + 7) % 128;
        return bArr;
    }

    public ByteBlock(byte[] source, int offset, int length) {
        this.data = new byte[length];
        System.arraycopy(source, offset, this.data, 0, length);
    }

    public ByteBlock(byte[] source) {
        this(source, 0, source.length);
    }
}
