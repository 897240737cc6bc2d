/*
 * Returns a fresh three-element copy of the shared default values from IntArrays.
 */
package com.unity3d.player.util;

public abstract class DefaultValues {
  public static int[] getDefaults() {
    return IntArrays.copyPrefix(3);
  }
}
