package com.tencent.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.custom.obbDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.tencent.lolm.OBBActivity;
import com.tencent.lolm.Printed;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The expansion-file jobs: download (B-1), file management (B-2), reading the OBB (B-3) and APK assets (B-4). */
@RunWith(RobolectricTestRunner.class)
public class ObbJobsTest {
    @Rule
    public Printed printed = new Printed();

    private Activity activity;
    private File obbDir;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ObbHelper.class, "isInit", false);
        ReflectionHelpers.setStaticField(UnityAndroidObbReader.class, "isInit", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName());
        obbDir.mkdirs();
    }

    private File obb(String kind, String... namesAndTexts) throws IOException {
        File f = new File(obbDir, kind + ".1." + activity.getPackageName() + ".obb");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    @Test
    public void downloadStartsTheServiceAndReportsProgressAndState() {
        OBBActivity obb = new OBBActivity(activity);
        obb.startDownObbExpansionFiles("Obb", "OnP", "OnS");
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(obbDownloaderService.class.getName(), started.getComponent().getClassName());
        ServiceController<obbDownloaderService> service =
                Robolectric.buildService(obbDownloaderService.class, started).create().startCommand(0, 1);

        obb.requestPauseDownload();
        obb.requestContinueDownload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("unity Obb OnS 4", "unity Obb OnS 7", "unity Obb OnS 4"),
                printed.lines().stream().filter(l -> l.startsWith("unity Obb OnS")).toList());
        service.destroy();
        obb.onDownloadProgress(new DownloadProgressInfo(100, 40, 900, 2.5f));
        obb.onDownloadStateChanged(5);
        assertTrue(printed.has("unity Obb OnP 40|100|900|2.5"));
        assertTrue(printed.has("unity Obb OnS 5"));
        assertEquals(new File(obbDir, "main.1." + activity.getPackageName() + ".obb").getPath(), obb.GetObbSavePath());
    }

    @Test
    public void aDeliveredFileNeedsNoDownload() throws Exception {
        File main = obb("main", "a.txt", "A");
        OBBActivity obb = new OBBActivity(activity);
        obb.startDownObbExpansionFiles("Obb", "OnP", "OnS");
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertTrue(obb.expansionFilesDeliveredNvalidate(main.length(), false));
        assertFalse(obb.expansionFilesDeliveredNvalidate(main.length() + 1, false));
    }

    @Test
    public void obbFileManagement() throws Exception {
        ObbHelper.init(activity);
        assertFalse(ObbHelper.IsObbExisted(false));

        File main = obb("main", "data/a.txt", "main", "lib/libx.so", "ELF");
        obb("patch", "data/a.txt", "patched");
        assertTrue(ObbHelper.IsObbExisted(true));
        assertEquals(MD5Utils.getMD5(main), ObbHelper.GetObbHash());

        File dst = new File(activity.getFilesDir(), "unzipped");
        List<Integer> progress = new ArrayList<>();
        UnZipObbThread t = new UnZipObbThread(new String[] {ObbHelper.obbPathMain, ObbHelper.obbPathPatch}, dst.getPath(),
                new ObbHelper.ZipListener() {
                    public void zipStart() {}
                    public void zipProgress(int p) { progress.add(p); }
                    public void zipSuccess() {}
                    public void zipFail() { progress.add(-1); }
                });
        t.start();
        t.join();
        assertEquals("patched", new String(Files.readAllBytes(new File(dst, "data/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(100, ObbHelper.progress);
        assertFalse(progress.contains(-1));

        String so = ObbHelper.copyObbSo(new File(dst, "lib/libx.so").getPath());
        assertEquals(new File(activity.getDir("nativelibs", Context.MODE_PRIVATE), "libx.so").getPath(), so);
        assertEquals("", ObbHelper.copyObbSo(new File(dst, "lib/none.so").getPath()));
        assertFalse(ObbHelper.installNativeDir());
    }

    @Test
    public void hashMismatchAndTooLittleSpaceAreReported() throws Exception {
        obb("main", "a.txt", "A");
        ObbHelper.init(activity);
        assertFalse(ObbHelper.IsObbHashMatched());

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        assertFalse(ObbHelper.IsDiskSpaceEnough(false));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        assertTrue(ObbHelper.IsDiskSpaceEnough(false));
    }

    @Test
    public void nativeLibraryDirectoryGoesFirst() throws Throwable {
        class PathList {
            List<File> nativeLibraryDirectories = new ArrayList<>(List.of(new File("/a")));
            List<File> systemNativeLibraryDirectories = List.of(new File("/system/lib"));
            Object[] nativeLibraryPathElements;

            Object[] makePathElements(List<File> dirs) {
                return dirs.toArray();
            }
        }
        class Loader extends ClassLoader {
            final PathList pathList = new PathList();
        }
        Loader loader = new Loader();
        File dir = activity.getFilesDir();
        RetroLoadLibrary.installNativeLibraryPath(loader, dir);
        assertArrayEquals(new Object[] {dir, new File("/a"), new File("/system/lib")}, loader.pathList.nativeLibraryPathElements);
    }

    @Test
    public void readsFilesInTheObbPatchFirst() throws Exception {
        obb("main", "a.txt", "main", "b.txt", "B");
        obb("patch", "a.txt", "patched");
        UnityAndroidObbReader.init(activity);
        assertEquals("patched", UnityAndroidObbReader.getString("a.txt"));
        assertEquals("B", UnityAndroidObbReader.getString("b.txt"));
        assertTrue(UnityAndroidObbReader.isFileExistsInMain("b.txt"));
        assertFalse(UnityAndroidObbReader.isFileExists("none.txt"));
        assertEquals("", UnityAndroidObbReader.getString("none.txt"));
    }

    @Test
    public void apkAssetsAndDeviceInfo() {
        ReflectionHelpers.setStaticField(UnityAndroidReader.class, "isInit", false);
        UnityAndroidReader.init(activity);
        assertFalse(UnityAndroidReader.isFileExists("none.txt"));
        assertEquals("", UnityAndroidReader.getString("none.txt"));
        UnityAndroidReader.CopyTextToClipboard(activity, "hi");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", cm.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10, 5, 5);
        assertEquals(5L * ShadowStatFs.BLOCK_SIZE, UnityAndroidReader.GetFreeDiskSpace());
    }
}
