/*
 * Groups the key names and default values used for configuration and event reporting. Top-level
 * constants name a worker thread, event names and report keys. Three nested interfaces pair each
 * switch or setting name with its default value, covering feature switches, game metric collection
 * and network speed testing, and login and detection settings.
 */
package com.valneria.gpm.constants;

public class GemConstant {

    /**
     * A negative default for the app creation time, paired with the create_time key.
     */
    public  static final int APP_CREATE_TIME_SEC_DEFAULT_VALUE = -1;

    //various key name
    public static final String WORK_THREAD_NAME = "gem-work";
    public static final String LOGIN_EVENT_CATEGORY = "login";
    /**
     * Both creation-time keys hold the same string, so they address the same entry wherever both
     * are used.
     */
    public static final String INIT_EVENT_APP_CREATE_TIME_SEC_KEY = "create_time";
    public static final String APP_CREATE_TIME_SEC_KEY = "create_time";
    public static final String INIT_EVENT_DEBUG_KEY = "debug";
    public static final String OPEN_ID_KEY = "openid";
    /**
     * Used as the openid value when none is set.
     */
    public static final String OPEN_ID_DEFAULT_VALUE = "UNKNOWN";

    //return event name
    public static final String INIT_EVENT_NAME = "gsdk_init";
    public static final String LIST_EVENT_NAME = "gsdk_report_eventList";
    public static final String CONNECTIVIT_TEST_EVENT_NAME = "gsdk_report_con";

    //return key name
    public static final String LIST_EVENT_LIST_NAME_KEY = "listname";
    public static final String CUSTOM_EVENT_NETWORK_NAME_KEY = "xg";
    public static final String CUSTOM_EVENT_LOCAL_DNS_SERVERS_KEY = "ldns";
    /**
     * A prefix string for keys in the connectivity test event.
     */
    public static final String CONNECTIVIT_TEST_EVENT_KEY_PREFIX = "d";

    //feature switches
    public interface FeatureConfig{
        String GEM_SWITCH_NAME = "gem";
        boolean GEM_SWITCH_DEFAULT_VALUE = true;
        String GEM_GAME_COLLECT_SWITCH_NAME = "gem_start";
        boolean GEM_GAME_COLLECT_SWITCH_DEFAULT_VALUE = true;
        String GEM_INIT_SWITCH_NAME = "gem_init";
        boolean GEM_INIT_SWITCH_DEFAULT_VALUE = true;
        String GEM_CUS_REPORT_EVENT_SWITCH_NAME = "gem_report_event";
        boolean GEM_CUS_REPORT_EVENT_SWITCH_DEFAULT_VALUE = true;
        String GEM_LOGIN_RECORD_SWITCH_NAME = "gem_set_event";
        boolean GEM_LOGIN_RECORD_SWITCH_DEFAULT_VALUE = true;
        String GEM_DETECT_IN_TIMEOUT_SWITCH_NAME = "gem_detect_in_timeout";
        boolean GEM_DETECT_IN_TIMEOUT_SWITCH_DEFAULT_VALUE = true;
    }

    /**
     * Metric switches are ints, with 1 for on and 0 for off; the wifi switch is the only one here
     * that defaults to off.
     */
    public interface GameConfig {

        String TRAFFIC_SWITCH_NAME = "netflow";
        int TRAFFIC_SWITCH_DEFAULT_VALUE = 1;
        String FPS_SWITCH_NAME = "fps";
        int FPS_SWITCH_DEFAULT_VALUE = 1;
        String CPU_GPU_SWITCH_NAME = "cpu";
        int CPU_GPU_SWITCH_DEFAULT_VALUE = 1;
        String MEM_SWITCH_NAME = "mem";
        int MEM_SWITCH_DEFAULT_VALUE = 1;
        String BATTERY_SWITCH_NAME = "battery";
        int BATTERY_SWITCH_DEFAULT_VALUE = 1;
        String WIFI_SWITCH_NAME = "wifi";
        int WIFI_SWITCH_DEFAULT_VALUE = 0;//close
        String FPS_PERIOD_NAME = "fps_cycle";
        /**
         * Each of the three periods is written as 5 * 1000, giving 5000.
         */
        int FPS_PERIOD_DEFAULT_VALUE = 5 * 1000;
        String CPU_GPU_MEM_PERIOD_NAME = "cpu_cycle";
        int CPU_GPU_MEM_PERIOD_DEFAULT_VALUE = 5 * 1000;
        String SIGNAL_PERIOD_NAME = "signal_cycle";
        int SIGNAL_PERIOD_DEFAULT_VALUE = 5 * 1000;
        /**
         * Three fps thresholds under keys lfps3, lfps2 and lfps1, with defaults 15, 8 and 5, so
         * the key with the highest index has the largest value.
         */
        String FPS_HIGH_THRESHOLD_NAME = "lfps3";
        int FPS_HIGH_THRESHOLD_DEFAULT_VALUE = 15;
        String FPS_MID_THRESHOLD_NAME = "lfps2";
        int FPS_MID_THRESHOLD_DEFAULT_VALUE = 8;
        String FPS_LOW_THRESHOLD_NAME = "lfps1";
        int FPS_LOW_THRESHOLD_DEFAULT_VALUE = 5;

        /**
         * Keys for the error code and message in a cloud reply, with defaults of code 1 and the
         * message "useDefaultValue".
         */
        String GEM_CLOUD_ERROR_CODE = "errno";
        String GEM_CLOUD_ERROR_MSG = "errmsg";
        int CLOUD_DEFAULT_ERROR_CODE = 1;
        String CLOUD_DEFAULT_ERROR_MSG = "useDefaultValue";

        /**
         * user defined jitter threshold
         */
        String CUS_JITTER_THRESHOLD_NAME = "fcntx0";
        int CUS_JITTER_THRESHOLD_DEFAULT_VALUE = 20;

        /**
         * udp speed test
         */
        String UDP_SPEED_TEST_SWITCH_NAME = "ping";
        /**
         * UDP speed testing defaults to off, with period 2000, port 17000 and high-delay threshold
         * 200.
         */
        int UDP_SPEED_TEST_SWITCH_DEFAULT_VALUE = 0;//close
        String UDP_SPEED_TEST_PERIOD_NAME = "frequency";
        int UDP_SPEED_TEST_PERIOD_DEFAULT_VALUE = 2 * 1000;
        String UDP_SPEED_TEST_IP_NAME = "sip";
        //远程测速ip
        String UDP_SPEED_TEST_IP_DEFAULT_VALUE = "";
        String UDP_SPEED_TEST_PORT_NAME = "sport";
        int UDP_SPEED_TEST_PORT_DEFAULT_VALUE = 17000;
        String UDP_SPEED_TEST_HIGH_DELAY_NAME = "pcntx00";
        int UDP_SPEED_TEST_HIGH_DELAY_DEFAULT_VALUE = 200;
        /**
         * Speed Test List
         */
        String SPEED_LIST = "speedlist";
    }

    /**
     * Login and pay default to on and domain to off; the call report interval defaults to 60, and
     * its name marks it as seconds.
     */
    public interface LoginConfig{
        String LOGIN_SWITCH_NAME = "login";
        boolean LOGIN_SWITCH_DEFAULT_VALUE = true;
        String PAY_SWITCH_NAME = "pay";
        boolean PAY_SWITCH_DEFAULT_VALUE = true;
        String DOMAIN_SWITCH_NAME = "domain";
        boolean DOMAIN_SWITCH_DEFAULT_VALUE = false;
        String CALL_REPORT_INTERVAL_SEC_NAME = "mode_freq";
        int CALL_REPORT_INTERVAL_SEC_DEFAULT_VALUE = 60;
        String TCP_DETECT_TARGETS_NAME = "tcp";
        String TCP_DETECT_TARGETS_DEFAULT_VALUE = "";
        String UDP_DETECT_TARGETS_NAME = "udp";
        String UDP_DETECT_TARGETS_DEFAULT_VALUE = "";
        String START_DETECT_CHANNEL_NAME = "up_protocol";
        /**
         * The detection channel values; "down" is NONE, which is also the default channel.
         */
        interface DetectChannel{
            String TCP = "tcp";
            String UDP = "udp";
            String NONE = "down";
        }
        String START_DETECT_CHANNEL_DEFAULT_VALUE = DetectChannel.NONE;
        String DOMAIN_1_NAME = "domain1";
        String PORT_1_NAME = "port1";
        String DOMAIN_2_NAME = "domain2";
        String PORT_2_NAME = "port2";
        String DOMAIN_3_NAME = "domain3";
        String PORT_3_NAME = "port3";
        String DOMAIN_4_NAME = "domain4";
        String PORT_4_NAME = "port4";
        String DOMAIN_5_NAME = "domain5";
        String PORT_5_NAME = "port5";
        String DOMAIN_6_NAME = "domain6";
        String PORT_6_NAME = "port6";
        String DOMAIN_DEFAULT_VALUE = "0.0.0.0";
        int PORT_DEFAULT_VALUE = 0;
    }

}
