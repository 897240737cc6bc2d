package o;

public final class CharPermuter {
    public static int stateA;
    public static int stateB;
    public static final Object LOCK = new Object();

    // Chars whose bit in first equals digit go to the first four slots, the others from index 4 on
    public static char[] permute(long first, char[] chars, int digit) {
        int length = chars.length;
        char[] array = new char[length];
        int front = 0;
        int back = 4;
        for (int i = 0; i < chars.length; i++) {
            // The shift distance is taken mod 64, so chars past index 63 reuse bits; digit must be
            // 0 or 1 to ever match.
            if ((first >>> i & 1L) == digit && front < 4) {
                array[front] = chars[i];
            } else {
                // With four chars or fewer, back starts at or past length, so every char lands in
                // the front.
                if (back < length) {
                    array[back] = chars[i];
                    back++;
                    continue;
                }
                array[front] = chars[i];
            }
            front++;
        }
        return array;
    }
}
