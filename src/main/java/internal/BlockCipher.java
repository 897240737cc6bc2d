/*
 * Runs a Feistel-style network over a 64-bit block held as two ints, mixing each round through
 * four substitution tables and writing the two result words into output.
 */
package internal;

public final class BlockCipher {
    private static void swap(int []key) {
        int i;
        // Reverses key in place with a three-XOR swap, leaving the middle element of an odd length
        // in place; process calls it before and after decryption, so the caller's array ends up in
        // its original order.
        for (i = 0; i < (key.length / 2); ++i) {
            key[i] ^= key[key.length - i - 1];
            key[key.length - i - 1] ^= key[i];
            key[i] ^= key[key.length - i - 1];
        }
    }

    // Feistel rounds over the key words; for decryption the key words are used in reverse order.
    public static void process(int blockHigh, int blockLow, boolean encryption, int rounds, int keyWords[], int S[][], int output[]) {
        int i;
        if (!encryption)
            swap(keyWords);
        for (i = 0; i < rounds; ++i) {
            blockHigh ^= keyWords[i];
            // Each byte of blockHigh indexes one of S[0..3], and the lookups combine as ((S0 + S1)
            // xor S2) + S3 with int wraparound.
            int temp = (((S[1][(blockHigh >>> 16) & 0xff]) + (S[0][blockHigh >>> 24])) ^ S[2][(blockHigh >>> 8) & 0xff]) + S[3][(blockHigh) & 0xff];
            temp = blockLow ^ temp;
            blockLow = blockHigh;
            blockHigh = temp;
        }
        // The halves are whitened with the last two key words and written crosswise, so keyWords
        // needs at least max(rounds, 2) entries.
        int temp = blockLow ^ keyWords[keyWords.length - 1];
        blockHigh = blockHigh ^ keyWords[keyWords.length - 2];
        if (!encryption)
            swap(keyWords);
        output[0] = temp;
        output[1] = blockHigh;
    }
}
