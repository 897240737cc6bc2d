/*
 * Mutable holder for a router reply's error number, message and content. errno starts at -100, and
 * toString shows all three fields.
 */
package com.melvatia.sdk;

public class RouterMsgWrapper {
    public int errno = -100;
    public String errmsg = "";
    public RouterContent content = null;

    @Override
    public String toString() {
        return "RouterMsgWrapper::: errno:[" + errno +
                "], errmsg:[" + errmsg +
                "];  content:[" + content +
                "]";
    }
}
