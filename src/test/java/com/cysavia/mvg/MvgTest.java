package com.cysavia.mvg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceView;

import com.tencent.lolm.Printed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job C12: surface capture reports what it cannot copy; the stripped thread-name key stops a real copy. */
@RunWith(RobolectricTestRunner.class)
public class MvgTest {
    @Rule
    public Printed printed = new Printed();

    @Test
    public void surfaceCapture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, Mvg.SSPCSV("text", "m1"));
        assertTrue(printed.has("native Mvg.SendDataInt 5 0"));

        SurfaceView view = new SurfaceView(activity);
        assertEquals(0, Mvg.SSPCSV(view, "m1"));
        assertTrue(printed.has("native Mvg.SendDataInt 6 1"));

        view.layout(0, 0, 8, 8);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Mvg.SSPCSV(view, "m1"));
        assertEquals(0, Mvg.SN(null, null, null));
    }
}
