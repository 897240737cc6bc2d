// Stand-in for the game booster SDK's thermal listener (see GameBoosterManager).
package com.xiaomi.boostersdk;

public interface ThermalControlListener {
    void onThermalLevelChanged(int level);
}
