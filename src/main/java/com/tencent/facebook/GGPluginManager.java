package com.tencent.facebook;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the Facebook plugins by key on the UI thread and hands each plugin's result to the callback
 * given for that key.
 */
public class GGPluginManager {
    private static GGPluginManager instance;

    private final Map<String, BaseFBPlugin<?, ?>> plugins = new HashMap<>();
    private final Map<String, GGPluginCallback<PluginResult>> callbacks = new HashMap<>();

    private GGPluginManager() {
        register(new FacebookFriendPlugin());
        register(new FBShareImagePlugin());
        register(new FBShareVideoPlugin());
        register(new FBShareLinkPlugin());
    }

    public static synchronized GGPluginManager getInstance() {
        if (instance == null) {
            instance = new GGPluginManager();
        }
        return instance;
    }

    private void register(BaseFBPlugin<?, ?> plugin) {
        plugins.put(plugin.getId(), plugin);
    }

    /**
     * A key with no plugin is answered at once with UNSUPPORTED_API. A later call for the same key
     * replaces the callback still waiting there.
     */
    @SuppressWarnings("unchecked")
    public void invokePlugin(final Activity activity, String key, final Object data,
                             GGPluginCallback<PluginResult> callback) {
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
        final BaseFBPlugin<Object, ?> plugin = (BaseFBPlugin<Object, ?>) plugins.get(key);
        if (plugin == null) {
            PluginResult result = new PluginResult();
            result.status = FacebookConstants.ErrorCode.UNSUPPORTED_API;
            result.flag = PluginResult.STATUS_FAILURE;
            result.source = key;
            publishResult(result, activity, key);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    plugin.executeAction(activity, data);
                } catch (Exception e) {
                    plugin.onError(e, activity);
                }
            }
        });
    }

    /** Hands the result to the callback waiting for this plugin, once. */
    public void publishResult(PluginResult result, Activity activity, String pluginId) {
        GGPluginCallback<PluginResult> callback;
        synchronized (callbacks) {
            callback = callbacks.remove(pluginId);
        }
        if (callback != null) {
            callback.onPluginResult(result);
        }
    }
}
