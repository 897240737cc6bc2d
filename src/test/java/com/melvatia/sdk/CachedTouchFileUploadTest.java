package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.utils.DeviceUtils;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: touch data is logged, zipped under its session's name and handed to the native upload. */
@RunWith(RobolectricTestRunner.class)
public class CachedTouchFileUploadTest {
    private Context context;

    @Before
    public void start() {
        context = Mna.start();
        GlobalState2.connInfo = "open1";
        GlobalState2.pingAddr = "";
    }

    private static List<String> uploads() {
        return MnaJniWrapper.calls.stream().filter(c -> c.startsWith("native MnaJniWrapper.uploadFullFile")).collect(Collectors.toList());
    }

    @Test
    public void uploadZipsTheLogAndTriesTwice() throws Exception {
        Config.load("{touchUploadSwitch:2}");
        CachedTouchFileUpload.init("pvp1", "127.0.0.1", 9000, 0);
        CachedTouchFileUpload.appendTouchData("1,2,3");
        CachedTouchFileUpload.uploadCache(false);
        Mna.await(() -> uploads().size() == 2);

        String[] args = uploads().get(0).split(" ");
        String zip = args[4];
        String name = new File(zip).getName();
        String key = String.valueOf(DeviceUtils.getDevKey(context, true));
        assertTrue(name, name.matches("\\d{8}T\\d{6}\\.-\\." + key + "\\.-\\.open1\\.-\\.pvp1\\.-\\.\\d{8}T\\d{6}\\.-\\.END\\.zip"));
        assertEquals(new File(context.getFilesDir(), "mna").getPath(), new File(zip).getParent());
        assertEquals("127.0.0.1 9000", args[2] + " " + args[3]);
        assertEquals("false 0", args[5] + " " + args[6]);
        try (ZipFile file = new ZipFile(zip)) {
            String log = new String(file.getInputStream(file.entries().nextElement()).readAllBytes(), "UTF-8");
            assertTrue(log, log.contains("PVPID : pvp1\n1,2,3\n") && log.contains("============END : "));
        }
        CachedTouchFileUpload.releaseCache(false);
    }

    @Test
    public void switchOffDoesNothing() throws Exception {
        Config.load("{touchUploadSwitch:0}");
        CachedTouchFileUpload.init("pvp2", "127.0.0.1", 9000, 0);
        CachedTouchFileUpload.appendTouchData("4");
        CachedTouchFileUpload.uploadCache(false);
        Thread.sleep(500);
        assertTrue(uploads().isEmpty());
    }
}
