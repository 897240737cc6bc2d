/*
 * Bundles a ByteBlock, a key, an IV and a block size fixed at 128 for cipher setup. The key and IV
 * pass through ByteArrays.copy when stored and again when read, while getBlock returns the stored
 * ByteBlock object itself. The public two-argument constructor supplies a null IV. rotate is a
 * static helper for left bit rotation.
 */
package o;

public final class CipherParams implements CipherParameters {
    private static int stateA;
    private static int stateB = 1;
    private ByteBlock block;
    private byte[] key;
    private int blockSize;
    private byte[] iv;

    public CipherParams(ByteBlock block, byte[] key) {
        this(block, 128, key, null);
    }

    private CipherParams(ByteBlock block, int cipherSizeBytes, byte[] initKey,
             byte[] iv) {
        this.block = block;
        this.key = ByteArrays.copy(initKey);
        this.blockSize = 128;
        this.iv = ByteArrays.copy(iv);
    }

    public final ByteBlock getBlock() {
        int mod = stateA;
        int next = (mod & 89) + (mod | 89);
        stateB = next % 128;
        if (next % 2 == 0) {
            ((CipherParams) null).superHashCode();
            throw null;
        }
        return this.block;
    }

    public final int getBlockSize() {
        int mod = stateA;
        int next = (mod ^ 31) + ((mod & 31) << 1);
        stateB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return this.blockSize;
    }

    public final byte[] getIv() {
        int mod = stateA;
        stateB = ((mod & 7) + (mod | 7)) % 128;
        byte[] copyArray = ByteArrays.copy(this.iv);
        int mod2 = stateA;
        int next = (mod2 & 45) + (mod2 | 45);
        stateB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return copyArray;
    }

    public final byte[] getKey() {
        stateA = ((stateB ^ 87) + ((stateB & 87) << 1)) % 128;
        byte[] copyArray = ByteArrays.copy(this.key);
        int mod = stateB;
        int next = (mod & 97) + (mod | 97);
        stateA = next % 128;
        if (next % 2 != 0) {
            int trap = 49 / 0;
        }
        return copyArray;
    }

    public static int rotate(int i, int distance) {
        int mod = stateA + 5;
        stateB = mod % 128;
        if (mod % 2 == 0) {
            Integer.rotateLeft(i, distance);
            ((CipherParams) null).superHashCode();
            throw null;
        }
        // Bits leaving the top re-enter at the bottom, e.g. rotate(0x80000001, 1) returns 3; only
        // the low five bits of distance count.
        return Integer.rotateLeft(i, distance);
    }

    public CipherParams() {
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
