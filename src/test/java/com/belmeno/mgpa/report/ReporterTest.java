package com.belmeno.mgpa.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.ReportServer;
import com.belmeno.mgpa.gradish.ConfigHolder;
import com.belmeno.mgpa.report.entity.BeaconEvent;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Event reporting: routing by the cloud config, encrypted upload, the synchronous report. */
@RunWith(RobolectricTestRunner.class)
public class ReporterTest {
    private static HashMap<String, String> params() {
        HashMap<String, String> m = new HashMap<>();
        m.put("k", "v");
        return m;
    }

    @Test
    public void reportIsPostedEncryptedAndSyncReportReadsRet() throws Exception {
        try (ReportServer server = new ReportServer()) {
            ConfigHolder.applyCloudConfig("{\"config\":{\"eventReport\":{\"key2Engine\":{\"e1\":\"1\"}}}}");
            Reporter.init(server.url(), false, "");
            Reporter.report("e1", params());
            String[] report = server.take();
            assertEquals("/stat/log_report", report[0]);
            JSONObject body = new JSONObject(report[1]);
            assertEquals("e1", body.getString("event_name"));
            assertFalse(body.getString("encrypted_key").isEmpty());
            assertNotEquals("{\"k\":\"v\"}", body.getString("encrypted_data"));

            assertTrue(Reporter.reportSync(BeaconEvent.VMP_IN_GAME_PRE_DOWNLOAD, params(), Reporter.REPORT_TYPE_MGPA));
            assertEquals("/stat_v2/log_report", server.take()[0]);
            server.reply = "not json";
            assertFalse(Reporter.reportSync(BeaconEvent.VMP_IN_GAME_PRE_DOWNLOAD, params(), Reporter.REPORT_TYPE_MGPA));
        }
    }

    @Test
    public void samplingPassesOnlyAllowedEvents() throws Exception {
        try (ReportServer server = new ReportServer()) {
            ConfigHolder.applyCloudConfig("{\"config\":{\"eventReport\":{\"sampling\":true,\"allowedKeys\":[\"e1\"],"
                    + "\"key2Engine\":{\"e1\":\"1\",\"e2\":\"1\"}}}}");
            Reporter.init(server.url(), false, "");
            Reporter.report("e2", params());
            Reporter.report("e1", params());
            assertEquals("e1", new JSONObject(server.take()[1]).getString("event_name"));
        }
    }
}
