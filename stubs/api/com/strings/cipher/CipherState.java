// Stands in for the obfuscator's string-decoder state (its runtime was stripped from this copy): only the two
// fields its callers touch. It holds nothing and decodes nothing.
package com.strings.cipher;

public class CipherState {
    public int index;
    public char mixedChar;
}
