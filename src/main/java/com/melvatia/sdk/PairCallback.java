/*
 * Callback interface that receives a pair of delay statistics, one for the game and one for the
 * vendor.
 */
package com.melvatia.sdk;

public interface PairCallback {
  void onPair(DelayStatistics game, DelayStatistics vendor);
}
