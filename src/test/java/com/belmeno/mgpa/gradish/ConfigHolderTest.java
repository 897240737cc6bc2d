package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.foldscreen.cloud.FoldScreenCloud;
import com.belmeno.mgpa.function.SharedConfig;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import com.belmeno.mgpa.vendor.VendorBridgeType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cloud config: applied, cached for the cache readers, and the rules read from it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigHolderTest {
    private static final String FOLD = "{\"switch\":{\"foldScreenSupport\":true,\"isFoldScreenDevice\":true}}";

    private static File cache() {
        return new File(SdkUtil.getCacheDir(), LogTagConfig.cloudConfigFileName);
    }

    private static void writeCache(String text) throws IOException {
        try (FileWriter w = new FileWriter(cache())) {
            w.write(text);
        }
    }

    @Test
    public void appliedConfigIsCachedAndOpensFoldScreen() {
        ConfigHolder.applyCloudConfig(FOLD);
        assertEquals(FOLD, FileUtil.readFile(cache().getPath()));
        assertTrue(SharedConfig.INSTANCE.isFoldScreenOpen());
        FoldScreenCloud.INSTANCE.refresh();
        assertTrue(FoldScreenCloud.INSTANCE.getFoldScreenFeatureOpen());
        assertTrue(FoldScreenCloud.INSTANCE.getFoldScreenDeviceInCloud());
    }

    @Test
    public void beforeAnyConfigTheCacheDecidesAndUnreadableCacheChangesNothing() throws IOException {
        ConfigHolder.getInstance().cloudConfigText = null;
        DataRecorder.FeatureStatus.foldScreen = false;
        writeCache(FOLD);
        assertTrue(SharedConfig.INSTANCE.isFoldScreenOpen());

        DataRecorder.FeatureStatus.foldScreen = false;
        writeCache("b64-cipher-text");
        assertFalse(SharedConfig.INSTANCE.isFoldScreenOpen());
        ConfigHolder.loadFromCache();
        assertNull(ConfigHolder.getInstance().cloudConfigText);

        writeCache("{\"switch\":{\"funcOpen\":true}}");
        ConfigHolder.loadFromCache();
        assertTrue(ConfigHolder.getInstance().config.funcOpen);
    }

    @Test
    public void sceneTransformAndGameDataFilter() {
        ConfigHolder.applyCloudConfig("{\"switch\":{\"sceneTransform\":true},\"config\":{\"sceneTransform\":{\"2\":\"20\"},"
                + "\"gameDataFilter\":{\"6\":[\"*\"],\"7\":[\"3\"]}}}");
        assertEquals("20", VendorGameDataBridge.transformScene("2", VendorBridgeType.NONE));
        assertEquals("5", VendorGameDataBridge.transformScene("5", VendorBridgeType.NONE));
        ConfigHolder.GameDataFilter filter = ConfigHolder.getInstance().config.gameDataFilter;
        assertTrue(filter.isForbidden("6", "any"));
        assertTrue(filter.isForbidden("7", "3"));
        assertFalse(filter.isForbidden("7", "4"));

        ConfigHolder.applyCloudConfig("{\"config\":{\"sceneTransform\":{\"2\":\"20\"}}}");
        assertEquals("2", VendorGameDataBridge.transformScene("2", VendorBridgeType.NONE));
    }
}
