/*
 * Pairs another Payload with its own copy of a byte array, so later writes to the caller's array
 * don't reach it. getData returns that internal array itself, so writes through the returned array
 * do change the stored bytes.
 */
package reporting;

public final class BytePayload implements Payload {
    private static int stateIndex = 1;
    private static int stateBase = 0;
    private byte[] data;
    private Payload wrapped;

    public final Payload getWrapped() {
        int i = stateBase;
        stateIndex = (((i + 81) - 1) + 1) % 128;
        if ((i + 81) % 2 == 0) {
            throw null;
        }
        Payload wrapped = this.wrapped;
        stateIndex = (((i | 119) << 1) - (i ^ 119)) % 128;
        return wrapped;
    }

    public final byte[] getData() {
        int i = stateBase;
        int i2 = i | 115;
        int i3 = i & 115;
        stateIndex = (((i2 + i3) - 1) + 1) % 128;
        byte[] result;
        if ((i2 + i3) % 2 == 0) {
            result = this.data;
            // always throws ArithmeticException
            int i4 = 33 / 0;
        } else {
            result = this.data;
        }
        stateIndex = (((i | 121) << 1) - (i ^ 121)) % 128;
        return result;
    }

    /**
     * Copies the first length bytes. A negative length throws NegativeArraySizeException, and a
     * length above bytes.length makes System.arraycopy throw.
     */
    private BytePayload(Payload wrapped, byte[] bytes, int length) {
        this.data = new byte[length];
        this.wrapped = wrapped;
        System.arraycopy(bytes, 0, this.data, 0, length);
    }

    /**
     * A null bytes array throws NullPointerException when its length is read.
     */
    public BytePayload(Payload wrapped, byte[] bytes) {
        this(wrapped, bytes, bytes.length);
    }
}
