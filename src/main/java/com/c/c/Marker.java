/*
 * Plain mutable pair of an int tag and a char value.
 */
package com.c.c;

public final class Marker {
    public int tag;
    public char value;
}
