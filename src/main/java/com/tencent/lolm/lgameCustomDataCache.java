/*
 * Holds one deferred Unity call: a method name and its string argument.
 */
package com.tencent.lolm;

public class lgameCustomDataCache {
    public String funcName;
    public String data;
}
