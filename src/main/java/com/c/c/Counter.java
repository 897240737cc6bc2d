/*
 * Holds one public mutable int field and nothing else.
 */
package com.c.c;

public final class Counter {
    public int byte0;
}
