/*
 * Collects the keys and default values used for event reporting and cloud-control switches,
 * grouped by feature into nested interfaces whose fields are implicitly public static final. Every
 * value is a compile-time constant, so Java inlines it into the classes that use it, and a change
 * here reaches them only after they are recompiled. GemCCStrategy writes the FeatureConfig switch
 * names as literals instead of referencing these constants, so a renamed key must be changed in
 * both places.
 */
package com.tencent.gcloud.gpm.constants;

public class GemConstant {

    public static final String WORK_THREAD_NAME = "gem-work";

    public static final String INIT_EVENT_NAME = "gsdk_init";
    /**
     * This is the same string as APP_CREATE_TIME_SEC_KEY, so both constants name one key.
     */
    public static final String INIT_EVENT_APP_CREATE_TIME_SEC_KEY = "create_time";
    public static final String INIT_EVENT_DEBUG_KEY = "debug";

    public static final String OPEN_ID_KEY = "openid";
    public static final String OPEN_ID_DEFAULT_VALUE = "UNKNOWN";

    public static final String LIST_EVENT_NAME = "gsdk_report_eventList";
    public static final String LIST_EVENT_LIST_NAME_KEY = "listname";

    public static final String CUSTOM_EVENT_LOCAL_DNS_SERVERS_KEY = "ldns";
    public static final String CUSTOM_EVENT_NETWORK_NAME_KEY = "xg";

    public static final String APP_CREATE_TIME_SEC_KEY = "create_time";
    public static final int APP_CREATE_TIME_SEC_DEFAULT_VALUE = -1;

    public static final String LOGIN_EVENT_CATEGORY = "login";

    public static final String CONNECTIVIT_TEST_EVENT_NAME = "gsdk_report_con";
    public static final String CONNECTIVIT_TEST_EVENT_KEY_PREFIX = "d";

    /**
     * Switch names and their defaults come in pairs. Every default here is true, matching the true
     * that GemCCStrategy passes with the same names, for example getBool("gem_init", true).
     */
    public interface FeatureConfig {
        String GEM_GAME_COLLECT_SWITCH_NAME = "gem_start";
        String GEM_LOGIN_RECORD_SWITCH_NAME = "gem_set_event";

        boolean GEM_GAME_COLLECT_SWITCH_DEFAULT_VALUE = true;
        boolean GEM_LOGIN_RECORD_SWITCH_DEFAULT_VALUE = true;


        String GEM_SWITCH_NAME = "gem";
        boolean GEM_SWITCH_DEFAULT_VALUE = true;

        String GEM_CUS_REPORT_EVENT_SWITCH_NAME = "gem_report_event";
        boolean GEM_CUS_REPORT_EVENT_SWITCH_DEFAULT_VALUE = true;

        String GEM_DETECT_IN_TIMEOUT_SWITCH_NAME = "gem_detect_in_timeout";
        boolean GEM_DETECT_IN_TIMEOUT_SWITCH_DEFAULT_VALUE = true;

        String GEM_INIT_SWITCH_NAME = "gem_init";
        boolean GEM_INIT_SWITCH_DEFAULT_VALUE = true;
    }

    public interface LoginConfig {
        String LOGIN_SWITCH_NAME = "login";
        String PAY_SWITCH_NAME = "pay";
        String DOMAIN_SWITCH_NAME = "domain";

        boolean LOGIN_SWITCH_DEFAULT_VALUE = true;
        boolean PAY_SWITCH_DEFAULT_VALUE = true;
        boolean DOMAIN_SWITCH_DEFAULT_VALUE = false;

        String START_DETECT_CHANNEL_NAME = "up_protocol";
        /**
         * This default equals DetectChannel.NONE, while the TCP and UDP target key names equal
         * DetectChannel.TCP and DetectChannel.UDP.
         */
        String START_DETECT_CHANNEL_DEFAULT_VALUE = "down"; //no detect

        String TCP_DETECT_TARGETS_NAME = "tcp";
        String TCP_DETECT_TARGETS_DEFAULT_VALUE = "";

        String UDP_DETECT_TARGETS_NAME = "udp";
        String UDP_DETECT_TARGETS_DEFAULT_VALUE = "";

        String CALL_REPORT_INTERVAL_SEC_NAME = "mode_freq";
        int CALL_REPORT_INTERVAL_SEC_DEFAULT_VALUE = 60;

        String DOMAIN_1_NAME = "domain1";
        String DOMAIN_2_NAME = "domain2";
        String DOMAIN_3_NAME = "domain3";
        String DOMAIN_4_NAME = "domain4";
        String DOMAIN_5_NAME = "domain5";
        String DOMAIN_6_NAME = "domain6";
        String DOMAIN_DEFAULT_VALUE = "0.0.0.0";

        String PORT_1_NAME = "port1";
        String PORT_2_NAME = "port2";
        String PORT_3_NAME = "port3";
        String PORT_4_NAME = "port4";
        String PORT_5_NAME = "port5";
        String PORT_6_NAME = "port6";
        int PORT_DEFAULT_VALUE = 0;

        /**
         * Because it is nested inside an interface, it is implicitly public and static.
         */
        interface DetectChannel {
            String TCP = "tcp";
            String UDP = "udp";
            String NONE = "down";
        }
    }

    public interface GameConfig {
        String CPU_GPU_SWITCH_NAME = "cpu";
        String MEM_SWITCH_NAME = "mem";
        String FPS_SWITCH_NAME = "fps";
        String TRAFFIC_SWITCH_NAME = "netflow";
        String BATTERY_SWITCH_NAME = "battery";
        String SIGNAL_PERIOD_NAME = "signal_cycle";
        String FPS_PERIOD_NAME = "fps_cycle";
        String CPU_GPU_MEM_PERIOD_NAME = "cpu_cycle";
        String WIFI_SWITCH_NAME = "wifi";
        String FPS_LOW_THRESHOLD_NAME = "lfps1";
        String FPS_MID_THRESHOLD_NAME = "lfps2";
        String FPS_HIGH_THRESHOLD_NAME = "lfps3";
        String CUS_JITTER_THRESHOLD_NAME = "fcntx0";
        String UDP_SPEED_TEST_SWITCH_NAME = "ping";
        String UDP_SPEED_TEST_PERIOD_NAME = "frequency";
        String UDP_SPEED_TEST_IP_NAME = "sip";
        String UDP_SPEED_TEST_PORT_NAME = "sport";
        String UDP_SPEED_TEST_HIGH_DELAY_NAME = "pcntx00";
        String SPEED_LIST = "speedlist";

        String GEM_CLOUD_ERROR_CODE = "errno";
        String GEM_CLOUD_ERROR_MSG = "errmsg";

        /**
         * The switches here are ints with 1 as the default, unlike the boolean switches in
         * FeatureConfig and LoginConfig.
         */
        int CPU_GPU_SWITCH_DEFAULT_VALUE = 1;
        int MEM_SWITCH_DEFAULT_VALUE = 1;
        int FPS_SWITCH_DEFAULT_VALUE = 1;
        int TRAFFIC_SWITCH_DEFAULT_VALUE = 1;
        int BATTERY_SWITCH_DEFAULT_VALUE = 1;
        int SIGNAL_PERIOD_DEFAULT_VALUE = 5000;
        /**
         * 5 * 1000 folds to 5000 at compile time, the same value as SIGNAL_PERIOD_DEFAULT_VALUE.
         * The UDP speed-test period likewise folds to 2000.
         */
        int FPS_PERIOD_DEFAULT_VALUE = 5 * 1000;
        int CPU_GPU_MEM_PERIOD_DEFAULT_VALUE = 5 * 1000;
        int WIFI_SWITCH_DEFAULT_VALUE = 1;
        /**
         * The low, mid and high thresholds default to 5, 8 and 15, rising in that order.
         */
        int FPS_LOW_THRESHOLD_DEFAULT_VALUE = 5;
        int FPS_MID_THRESHOLD_DEFAULT_VALUE = 8;
        int FPS_HIGH_THRESHOLD_DEFAULT_VALUE = 15;
        int CUS_JITTER_THRESHOLD_DEFAULT_VALUE = 20;
        int UDP_SPEED_TEST_SWITCH_DEFAULT_VALUE = 1;
        int UDP_SPEED_TEST_PERIOD_DEFAULT_VALUE = 2 * 1000;
        String UDP_SPEED_TEST_IP_DEFAULT_VALUE = "speedtest.example";
        int UDP_SPEED_TEST_PORT_DEFAULT_VALUE = 17000;
        int UDP_SPEED_TEST_HIGH_DELAY_DEFAULT_VALUE = 200;

        /**
         * These are the defaults matching the errno and errmsg key names above.
         */
        int CLOUD_DEFAULT_ERROR_CODE = 1;
        String CLOUD_DEFAULT_ERROR_MSG = "useDefaultValue";
    }
}
