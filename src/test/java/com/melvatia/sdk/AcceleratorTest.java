package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: platforms, the accelerator's proxy checks, failover and the forward probe's loss rules. */
@RunWith(RobolectricTestRunner.class)
public class AcceleratorTest {

    @Before
    public void start() {
        Mna.start();
        Config.load("{proxyIp1:\"0.0.0.0\", proxyPort1:0, proxyIp4:\"0.0.0.0\", proxyPort4:0, mode:0}");
    }

    @Test
    public void platformsByType() {
        assertTrue(PlatformFactory.createAccelerator(1) instanceof InoAccelerator);
        assertNull(PlatformFactory.createAccelerator(4));
        assertTrue(PlatformFactory.createAccelerator(104) instanceof FailoverRouter);
        assertTrue(PlatformFactory.createDgnSpeedTester(104) instanceof V6ExportAccelerator);
        assertNull(PlatformFactory.createAccelerator(12000));
    }

    @Test
    public void acceleratorChecksItsProxies() {
        InoAccelerator accelerator = new InoAccelerator();
        assertEquals(65002, accelerator.connectWithFallback("0.0.0.0", "0.0.0.0", 0));
        Config.load("{proxyIp4:\"127.0.0.1\", proxyPort4:8001}");
        assertEquals(65001, accelerator.connectWithFallback("0.0.0.0", "0.0.0.0", 0));
        assertEquals(65001, accelerator.getLinkInfo().port);
        assertEquals("127.0.0.1", accelerator.getLinkInfo().gatewayIp);
        Config.load("{mode:2}");
        assertEquals(0, accelerator.connectWithFallback("0.0.0.0", "0.0.0.0", 0));
        assertNull(accelerator.getConfig());
    }

    @Test
    public void failoverMovesToTheSecondary() {
        Fixed secondary = new Fixed(0, 7, 9);
        FailoverRouter router = new FailoverRouter(new InoAccelerator(), secondary);
        assertEquals(0, router.connectWithFallback("0.0.0.0", "0.0.0.0", 0));
        assertEquals(7, router.getCurrentLevel());
        assertEquals(9, router.getCurrentPort());
        assertEquals(65002, secondary.getLinkInfo().timeout);
        assertEquals(-1, new FailoverRouter(null, null).connectWithFallback("0.0.0.0", "0.0.0.0", 0));
    }

    @Test
    public void forwardProbeCountsLossAndRebuildsBrokenSockets() {
        List<Integer> slots = new ArrayList<>();
        WifiMobileNetwork listener = new WifiMobileNetwork() {
            @Override
            public int getSlotStatus(int fd) {
                slots.add(fd);
                return 0;
            }
        };
        Deque<Integer> delays = new ArrayDeque<>(Arrays.asList(999, 999, 999, -1, 20));
        ForwardSpeedTester tester = new ForwardSpeedTester("127.0.0.1", 8000, 3, listener) {
            @Override
            protected int sendProbeWithSeq(int fd, int ip, int port, int seq, int tos) {
                return delays.pop();
            }

            @Override
            protected int sendProbeWithPayload(int fd, int ip, int port, int seq, int tos, String msg) {
                return delays.pop();
            }

            @Override
            protected int sendProbe(int fd, int seq, int tos) {
                return delays.pop();
            }

            @Override
            public String getProxyIp4() {
                return "0.0.0.0";
            }
        };
        int[] got = {tester.probeForward(0), tester.probeForward(0), tester.probeForward(0)};
        assertEquals(Arrays.toString(new int[] {999, 999, -10}), Arrays.toString(got));
        assertEquals(1, slots.size());
        assertEquals(-1, tester.probeForward(0));
        assertEquals(2, slots.size());
        tester.close();
        assertEquals(-1, tester.probeEdge(0));
        tester.resetTarget("0.0.0.0", 1);
        assertEquals(-1, tester.probeForward(0));
        assertEquals(Arrays.asList(20), new ArrayList<>(delays));
    }

    @Test
    public void comparatorsPickTheForwardPathWhenDirectIsSlowOrUneven() {
        DelayStatistics forward = new DelayStatistics(0);
        DelayStatistics direct = new DelayStatistics(0);
        direct.addDelay(40);
        direct.addDelay(60);
        List<DelayStatistics> seen = new ArrayList<>();
        SpeedComparatorContext context = new SpeedComparatorContext((game, vendor) -> seen.add(vendor),
                new DualTunnelSpeedComparator(50, 20));
        assertEquals(-1, context.compare(forward, direct));
        assertEquals(1, new DualTunnelSpeedComparator(49, 20).compare(forward, direct));
        assertEquals(1, new DualTunnelSpeedComparator(50, 9).compare(forward, direct));
        assertEquals(Arrays.asList(direct), seen);
        assertEquals(0, new SpeedComparatorContext(null, null).compare(forward, direct));
    }

    /** An accelerator with a fixed start result, level and port. */
    private static final class Fixed implements Accelerator {
        private final int result;
        private final int level;
        private final int port;
        private final NetworkEndpoint link = new NetworkEndpoint(2);

        Fixed(int result, int level, int port) {
            this.result = result;
            this.level = level;
            this.port = port;
        }

        public int connectWithFallback(String serverIp, String routerIp, int p) {
            return result;
        }

        public int getCurrentStatus() {
            return 0;
        }

        public InoHandles getConfig() {
            return null;
        }

        public NetworkEndpoint getLinkInfo() {
            return link;
        }

        public String getIpAddress() {
            return "0.0.0.0";
        }

        public int getPort() {
            return port;
        }

        public ForwardProbe openSession(String serverIp, int clientPort, int serverPort, CloudSdk accessor) {
            return null;
        }

        public String getServerName() {
            return "fixed";
        }

        public int getCurrentLevel() {
            return level;
        }

        public int getCurrentPort() {
            return port;
        }
    }
}
