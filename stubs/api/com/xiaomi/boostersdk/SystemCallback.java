// Stand-in for the game booster SDK's system callback (see GameBoosterManager).
package com.xiaomi.boostersdk;

public interface SystemCallback {
    void systemCallback(String key, String value);
}
