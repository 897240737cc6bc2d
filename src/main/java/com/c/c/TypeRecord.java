/*
 * Plain mutable record of an int index, two chars and an int value.
 */
package com.c.c;

public final class TypeRecord {
    public int index;
    public char type;
    public char subtype;
    public int value;
}
