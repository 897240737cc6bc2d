package com.melvatia.sdk;

/**
 * The content of a router's QoS message; the router stand-in sends none.
 */
public class RouterContent {
}
