/*
 * Turns calls on a dynamic proxy into a typed callback. invoke dispatches by method name, and only
 * an "OnResult" call with at least two arguments reaches the abstract OnResult.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 桥接切面
 *
 */
public abstract class MSDKIPxEntryListenerProxy implements InvocationHandler {

    private final static String METHOD_COMPLETE = "OnResult";

    @Override
    public Object invoke(final Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case METHOD_COMPLETE: {
                if (args != null && args.length >= 2) {
                    // A null request id becomes -1 and a null message becomes an empty string
                    // before OnResult is called.
                    final int requestId = (int) (args[0] != null ? args[0] : -1);
                    final String message = (String) (args[1] != null ? args[1] : "");
                    OnResult(requestId, message);
                }
            }
            break;
        }
        // Every call returns null, whether or not its name matched.
        return null;
    }

    public abstract void OnResult(int requestId, String message);
}
