package com.melvatia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: configuration, storage and parsing. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStorageTest {

    @Test
    public void configMergesAndKeepsDefaults() {
        Config.load("{kartinMaxNum:3, proxyIp1:\"1.2.3.4\"}");
        Config.load("{kartinMinInterval:5}");
        Config.load("not json");
        assertEquals(3, Config.getKartinMaxNum());
        assertEquals(5, Config.getKartinMinInterval());
        assertEquals("1.2.3.4", Config.getProxyIp1());
        assertEquals("0.0.0.0", Config.getProxyIp2());
        assertEquals(180, Config.getUploadTimeoutSeconds());
    }

    @Test
    public void configStoreRoundTripsAndFallsBack() {
        Context context = Mna.start();
        ConfigStore.writeStringConfig(context, "s", "v");
        ConfigStore.writeIntConfig(context, "i", 7);
        ConfigStore.writeLongConfig(context, "l", 8L);
        assertEquals("v", ConfigStore.readStringConfig(context, "s", ""));
        assertEquals(7, ConfigStore.readIntConfig(context, "i", 0));
        assertEquals(8L, ConfigStore.readLongConfig(context, "l", 0L));
        assertEquals(-1, ConfigStore.readIntConfig(context, "s", -1));
        ConfigStore.removeConfig(context, "s");
        assertEquals("d", ConfigStore.readStringConfig(context, "s", "d"));
        assertEquals("d", ConfigStore.readStringConfig(null, "s", "d"));
    }

    @Test
    public void vendorConfigAllowsAndBlocks() {
        VendorConfig config = VendorConfig.parse("{\"allow\":\" a.com ; b.com \",\"block\":\"b.com/x\"}");
        assertArrayEquals(new String[] {"a.com", "b.com"}, config.allowList);
        assertFalse(config.shouldIntercept("https://A.com/p"));
        assertTrue(config.shouldIntercept("https://c.com"));
        assertTrue(config.shouldIntercept("https://b.com/x/1"));
        assertEquals(0, VendorConfig.parse("{}").allowList.length);
        assertFalse(VendorConfig.parse("bad").shouldIntercept("https://c.com"));
    }

    @Test
    public void parsingAndHashing() throws Exception {
        assertEquals("<a/>", XmlPayload.parseFromJson(new JSONObject("{\"xml\":\"<a/>\"}")).xmlContent);
        assertNull(XmlPayload.parseFromJson(new JSONObject("{}")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SdkUtils.md5OfBytes("abc".getBytes("UTF-8")));
        assertEquals("", SdkUtils.md5OfFile("/nonexistent"));
        assertEquals("ab", SdkUtils.trimSpacesTo256("a b"));
        assertFalse(LoadLibraryUtil.loadLibraryFrom(null, "/nonexistent"));
    }

    @Test
    public void delayStatisticsClampToCap() {
        DelayStatistics stats = new DelayStatistics(100);
        stats.addDelay(50);
        stats.addDelay(150);
        stats.addDelay(-1);
        assertEquals(Arrays.asList(50, 150, 100), stats.copyDelays());
        assertEquals(250.0 / 3, stats.average(), 1e-9);
        assertEquals(2, stats.getOverCapCount());
        assertEquals("50,150,100", stats.join(","));
        assertTrue(Double.isNaN(new DelayStatistics(0).stdDev()));
    }

    @Test
    public void collectorsStopWhenEnabledAndAtTheirLimit() {
        RecordingBuffer buffer = new RecordingBuffer(2);
        buffer.addRecord(1);
        buffer.addRecordPair(12, 3);
        buffer.addRecord(9);
        assertEquals(Arrays.asList("1", "12_3"), buffer.getRecords());
        buffer.disable();
        assertTrue(buffer.getRecords().isEmpty());

        DetailCollector collector = new DetailCollector();
        collector.setEnabled(true);
        collector.addDetail("x");
        assertTrue(collector.getDetails().isEmpty());

        ThrottledSampler sampler = new ThrottledSampler(5, 60_000);
        sampler.sample(1);
        sampler.sample(2);
        assertEquals(Arrays.asList("1"), sampler.getSamples());
    }

    @Test
    public void samplerKeepsNoMoreThanItsMax() {
        ThrottledSampler sampler = new ThrottledSampler(1, 0);
        sampler.sample(1);
        sampler.sample(2);
        assertEquals(Arrays.asList("1"), sampler.getSamples());
    }
}
