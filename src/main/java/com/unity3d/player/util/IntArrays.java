/*
 * Copies the leading entries of a shared int table into new arrays.
 */
package com.unity3d.player.util;

public abstract class IntArrays {
  public static final int[] DEFAULT_VALUES = {1, 2, 3};

  /**
   * A size above 3 or below 0 makes the allocation or the copy throw.
   */
  public static int[] copyPrefix(int size) {
    int[] newArray = new int[size];
    System.arraycopy(DEFAULT_VALUES, 0, newArray, 0, size);
    return newArray;
  }

  public static int decrement(int x) {
    if (x == 0) {
      throw new NullPointerException();
    }
    return x - 1;
  }
}
