package o;

public final class TableMixer {
    public static int stateA;
    public static int stateB;
    public static int stateC;
    public static final Object LOCK = new Object();

    /**
     * Reverses in place; with an odd length the middle element stays put.
     */
    public static void reverse(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }

    // Combines one entry from each of the four substitution tables, indexed by the bytes of input
    public static int mix(int input) {
        SBoxes tables = SBoxes.INSTANCE;
        // This parses as ((A + B) ^ C) + D, since + binds tighter than ^; the sums wrap on
        // overflow.
        return (tables.boxes[0][input >>> 24 & 0xff]
                + tables.boxes[1][input >>> 16 & 0xff]
                ^ tables.boxes[2][input >>> 8 & 0xff]) + tables.boxes[3][input & 0xff];
    }
}
