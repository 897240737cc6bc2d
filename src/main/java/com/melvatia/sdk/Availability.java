/*
 * Single-method contract that reports whether something can be used right now.
 */
package com.melvatia.sdk;

public interface Availability {

    boolean isAvailable();
}
