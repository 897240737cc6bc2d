// Stand-in for Login with Amazon's result listener (com.amazon.identity.auth.device.api.Listener).
package com.amazon.identity.auth.device.api;

public interface Listener<S, E> {

    void onSuccess(S result);

    void onError(E error);
}
