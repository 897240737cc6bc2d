package com.belmeno.mgpa.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belmeno.mgpa.ReportServer;
import com.belmeno.mgpa.gradish.ConfigHolder;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import com.tencent.lolm.Printed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pre-download: cleanup of the download folder, the download module's callbacks, the keep-alive service. */
@RunWith(RobolectricTestRunner.class)
public class BgPreDownloadTest {
    @Rule
    public final Printed printed = new Printed();
    private final Application app = RuntimeEnvironment.getApplication();

    private static File plant(String name, int size, long modified) throws IOException {
        File f = new File(SdkUtil.getPreDownloadDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void overdueFileIsDeletedAndReportedThenCallbacksReachTheGame() throws Exception {
        try (ReportServer server = new ReportServer()) {
            ConfigHolder.applyCloudConfig("{\"switch\":{\"callback\":true},\"config\":{\"preDownload\":{\"overdueHours\":0},"
                    + "\"eventReport\":{\"key2Engine\":{\"vmp_pre_download_file_delete\":\"1\"}}}}");
            Reporter.init(server.url(), false, "");
            File old = plant("old.pak", 10, 0);
            BgPreDownloadHelper helper = BgPreDownloadHelper.getInstance();
            helper.handleStrCommand("{\"action\":\"setDir\",\"dir\":\"/no/such/dir\"}");
            helper.initAndFetchTasks();
            assertFalse(old.exists());
            String[] report = server.take();
            assertEquals("/stat/log_report", report[0]);
            assertEquals("vmp_pre_download_file_delete", new JSONObject(report[1]).getString("event_name"));
        }

        BgPreDownloadCallbackImpl callback = new BgPreDownloadCallbackImpl();
        callback.onTotalProgressChange(40);
        assertTrue(printed.has("unity MGPA OnCallback {\"key\":-75,\"value\":\"40\"}"));
        callback.onTotalProgressChange(100);
        assertTrue(printed.has("unity MGPA OnCallback {\"key\":-75,\"value\":\"100\"}"));
        callback.notifyCurrentBgDownloadInfo("{}");
        shadowOf(getMainLooper()).idle();
        assertTrue(printed.has("unity MGPA OnCallback {\"key\":4,\"value\":\"{}\"}"));
    }

    @Test
    public void overTheSpaceLimitTheOldestFilesGoFirst() throws Exception {
        File a = plant("a.pak", 10, 1000000L);
        File b = plant("b.pak", 10, 2000000L);
        File c = plant("c.pak", 10, 3000000L);
        BgPreDownloadHelper.getInstance().cleanFilesBySpace(-1);
        assertTrue(a.exists());
        BgPreDownloadHelper.getInstance().cleanFilesBySpace(25);
        assertFalse(a.exists());
        assertTrue(b.exists() && c.exists());
    }

    @Test
    public void keepAliveServiceShowsItsNotification() {
        Intent intent = new Intent(app, KeepAliveService.class).putExtra(KeepAliveService.STATE_TITLE, "Downloading");
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, intent).create().startCommand(0, 1).get();
        assertEquals(103, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
        assertEquals("game_keepAlive", n.getChannelId());
        assertEquals("Downloading", n.extras.getString(Notification.EXTRA_TITLE));
    }
}
