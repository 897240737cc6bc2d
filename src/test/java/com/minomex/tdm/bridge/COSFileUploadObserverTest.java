package com.minomex.tdm.bridge;

import static org.junit.Assert.assertEquals;

import com.minomex.tdm.ITDataMasterCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job B-22: a watched upload's result reaches its callback once; unknown or invalid results do not. */
@RunWith(RobolectricTestRunner.class)
public class COSFileUploadObserverTest {
    @Test
    public void aResultReachesItsCallbackOnce() {
        List<String> got = new ArrayList<>();
        ITDataMasterCallback cb = (srcID, event, file, result) -> got.add(srcID + " " + event + " " + file + " " + result);
        COSFileUploadObserver o = COSFileUploadObserver.getInstance();
        o.Add(1, "ev", "f.txt", cb);
        assertEquals(-1, o.NotifyUploadResult(1, "ev", "other.txt", 0));
        assertEquals(0, o.NotifyUploadResult(1, "ev", "f.txt", 0));
        assertEquals(-1, o.NotifyUploadResult(1, "ev", "f.txt", 0));
        assertEquals(List.of("1 ev f.txt 0"), got);

        o.Add(0, "ev", "g.txt", cb);
        assertEquals(-1, o.NotifyUploadResult(0, "ev", "g.txt", 0));
        assertEquals(1, got.size());
    }
}
