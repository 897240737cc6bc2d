package com.belmeno.tgpatask.transceivertool.local;

import java.util.ArrayList;

/** The engine's callback for delay, loss and bandwidth detection. */
public interface NetworkInfoCallback {
    void notifyDelayInfo(ArrayList<NetworkInfo> networkInfos);

    void notifyBandwidth(String json);
}
