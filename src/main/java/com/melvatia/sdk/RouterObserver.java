/*
 * Callback interface that receives a router query's tag, code, description, detail and value.
 */
package com.melvatia.sdk;

public interface RouterObserver {
    void OnQueryRouterNotify(String tag, int code, String desc, String detail, int value);

}
