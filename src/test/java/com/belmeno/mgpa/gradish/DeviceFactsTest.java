package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.belmeno.mgpa.toolkit.privacy.PrivacyDeviceInfo;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preload probe and device facts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    static int answer;

    @Test
    public void preloadProbeNeedsAProviderThatDoesNotAnswerTwo() {
        assertFalse(new PreloadProviderClient().querySupport());
        Robolectric.setupContentProvider(Preload.class, "com.xiaomi.gamecenter.preload");
        answer = 1;
        assertTrue(new PreloadProviderClient().querySupport());
        answer = 2;
        assertFalse(new PreloadProviderClient().querySupport());
    }

    @Test
    public void memoryAndModelComeFromTheHost() {
        assertTrue(DeviceUtil.getTotalMemory(RuntimeEnvironment.getApplication()).matches("[0-9.,]+ [KMGT]?B"));
        assertEquals(Build.MODEL, PrivacyDeviceInfo.getModel());
        assertEquals(2048, DeviceUtil.getTotalMemSize("MemTotal:    2048 kB\nMemFree:  16 kB"));
        assertEquals(16, DeviceUtil.getFreeMemSize("MemTotal:    2048 kB\nMemFree:  16 kB"));
        assertEquals(0, DeviceUtil.getTotalMemSize(""));
    }

    public static class Preload extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"code"});
            c.addRow(new Object[]{answer});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
