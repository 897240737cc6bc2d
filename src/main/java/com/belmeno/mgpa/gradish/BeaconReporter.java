package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.report.entity.BeaconEvent;

import java.io.File;
import java.util.HashMap;

public class BeaconReporter {

    public static void report(BeaconEvent event, HashMap<String, String> params) {
        Reporter.report(event, params);
    }

    /**
     * A pre-download file removed by cleanup; reason "0" overdue, "1" over the space limit.
     */
    public static void report(File file, boolean deleted, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fileName", file.getName());
        params.put("fileSize", String.valueOf(file.length()));
        params.put("deleted", String.valueOf(deleted));
        params.put("reason", reason);
        Reporter.report(BeaconEvent.VMP_PRE_DOWNLOAD_FILE_DELETE, params);
    }
}
