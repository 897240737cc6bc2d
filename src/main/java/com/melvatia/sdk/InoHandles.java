package com.melvatia.sdk;

/**
 * The native accelerator's socket hooks.
 */
public class InoHandles {
    public long sendToPtr;
    public long recvFromPtr;
    public long sendMsgPtr;
    public long recvMsgPtr;
    public long connectPtr;
    public long sendPtr;
    public long recvPtr;
}
