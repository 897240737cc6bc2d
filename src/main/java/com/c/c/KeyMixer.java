package com.c.c;

public final class KeyMixer {
    /**
     * Packs key0 into the high and key1 into the low 32 bits of slot 0, then derives each later
     * slot from the one before.
     */
    static long[] seed(int key0, int key1) {
        long[] keyE = new long[4];
        keyE[0] = ((long)key0 & 0xFFFFFFFFL) << 32 | (long)key1 & 0xFFFFFFFFL;

        for(int index = 1; index < 4; ++index) {
            keyE[index] = (long)index + 1812433253L * (keyE[index - 1] ^ keyE[index - 1] >> 30);
        }

        return keyE;
    }

    // Advances both key states by one round, updating the slot three places after the given index.
    static void step(long[] state, long[] carry, int index) {
        long current = state[index % 4];
        long addend = carry[(index + 2) % 4];
        int target = (index + 3) % 4;
        carry[target] = (state[target] * 2147483085L + addend) / 2147483647L;
        state[target] = (current * 2147483085L + addend) % 2147483647L;
    }
}
