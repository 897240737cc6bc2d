package com.belmeno.tgpatask.transceivertool.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network-probe base config (perf-monitor job 14) and its parse rules. */
@RunWith(RobolectricTestRunner.class)
public class BaseConfigTest {
    @Test
    public void parsesHostLdnsDomainAndWhitelist() {
        BaseConfig bc = new BaseConfig();
        bc.parseJson("{'host':'h.example','ldnsDomain':'l.example','whitelist':['*.example.com']}");
        assertEquals("h.example", bc.getHost());
        assertEquals("l.example", bc.getLdnsDomain());
        assertTrue(bc.checkDetectValidByWhiteList("a.example.com"));
        assertFalse(bc.checkDetectValidByWhiteList("b.org"));
        assertFalse(bc.checkDetectValidByWhiteList("example.com"));
    }

    @Test
    public void layersOverEarlierValuesAndKeepsWhatWasReadBeforeABadField() {
        BaseConfig bc = new BaseConfig();
        assertTrue(bc.checkDetectValidByWhiteList("any.host"));
        bc.parseJson("{'host':'h1','whitelist':['Exact.Host']}");
        bc.parseJson("{'ldns':false}");
        assertEquals("h1", bc.getHost());
        assertFalse(bc.getLdnsSwitch());
        assertTrue(bc.checkDetectValidByWhiteList("exact.host"));
        bc.parseJson("{'host':'h2','ldns':'notabool','v6Host':'v6'}");
        assertEquals("h2", bc.getHost());
        assertEquals("ipv6-host.example", bc.getV6Host());
    }
}
