// Plays the native RiotGamesApi library behind com.cysavia.foundation.API: each call is printed as
// "native API.<name> <args>"; nothing is sent anywhere, so send and subscribe answer null.
package host;

import android.content.Context;

import com.cysavia.foundation.API;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(API.class)
public class ShadowAPI {
    @Implementation
    protected Object nativeSend(API.Request request) {
        NativeLine.print("API.nativeSend", request.getMethod(), request.getResource(), request.getParams(),
                request.getHeaders(), request.getBodyContentType(), request.getBody());
        return null;
    }

    @Implementation
    protected Object nativeSubscribe(String resource, API.SubscriptionHandler handler) {
        NativeLine.print("API.nativeSubscribe", resource, handler);
        return null;
    }

    @Implementation
    protected void nativeUnsubscribe(Object subscribeContext) {
        NativeLine.print("API.nativeUnsubscribe", subscribeContext);
    }

    @Implementation
    protected void nativeInit(String environment, String gameName, Map<String, String> toolVersions, Context context) {
        NativeLine.print("API.nativeInit", environment, gameName, toolVersions, context);
    }

    @Implementation
    protected void nativeDestroy() {
        NativeLine.print("API.nativeDestroy");
    }
}
