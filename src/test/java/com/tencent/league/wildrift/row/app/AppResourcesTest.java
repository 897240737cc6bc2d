package com.tencent.league.wildrift.row.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The committed R numbers resolve to the resources that aapt packages. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    @Test
    public void committedIdsReachTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("lgame", app.getString(R.string.app_name));
        assertEquals("Start", app.getString(R.string.start_wild_rift));
        View root = LayoutInflater.from(app).inflate(R.layout.row_small_activity_layout, null);
        assertNotNull(root.findViewById(R.id.unity_player_root));
        assertNotNull(root.findViewById(R.id.splash_video_view));
        View dialog = LayoutInflater.from(app).inflate(R.layout.row_alertdialog_layout, null);
        assertNotNull(dialog.findViewById(R.id.alert_text));
    }
}
