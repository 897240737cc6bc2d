// Stand-in for the TDM reporting SDK and its wrapper: there is no TDM service here, events are accepted
// and dropped.
package com.belmeno.mgpa.report.impl.tdm;

import java.util.HashMap;

public class TDMReport {
    private static final TDMReport INSTANCE = new TDMReport();

    public static TDMReport getInstance() {
        return INSTANCE;
    }

    public void reportNow(String eventName, HashMap<String, String> params) {
    }

    public void reportInstantEvent(String eventName, HashMap<String, String> params) {
    }
}
