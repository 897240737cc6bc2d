/*
 * Reads settings from the MSDKConfig.ini asset of the current activity and turns them into typed
 * switches for logging, game ID and faas options. Every accessor goes through getValue, which
 * reopens and scans the asset on each call with no caching. It falls back to a supplied default
 * when there is no current activity, the file cannot be read, or the key is absent or empty.
 * Boolean switches compare the text with "1", so any other value, "true" included, counts as off.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

/**
 * MSDK.INI配置文件.<br/>
 */
public class MSDKPIXINI {

    /**
     * 输出debug调试信息
     */
    private static final String INI_KEY_MSDK_DEBUG = "MSDK_DEBUG";

    /**
     * 是否使用GCloud日志输出
     */
    private static final String INI_KEY_MSDK_GCLOUD_LOG_ENABLE = "MSDK_GCLOUD_LOG_ENABLE";

    /**
     * 日志输出频道设置
     */
    private static final String INI_KEY_MSDK_DEBUG_CHANNEL = "MSDK_DEBUG_CHANNEL";

    /**
     * 关闭调试日志
     */
    private static final String INI_KEY_MSDK_DISABLE_LOG = "MSDK_DISABLE_LOG";

    /**
     * GAMEID定义
     */
    private static final String INI_KEY_MSDK_GAME_ID = "MSDK_GAME_ID";

    /**
     * 默认GAMEID
     */
    private static final String INI_VAL_MSDK_GAME_ID_DEFAULT = "12";

    /**
     * 是否强制faas更新
     */
    private static final String INI_KEY_MSDK_PIX_FAAS_UPDATE = "MSDK_PIX_FAAS_UPDATE";

    /**
     * 设置faas线上线下
     */
    private static final String INI_KEY_MSDK_PIX_FAAS_HOST = "MSDK_PIX_FAAS_HOST";

    /**
     * 开启
     */
    private static final String INI_VAL_ENABLE = "1";

    /**
     * 关闭
     */
    private static final String INI_VAL_DISABLE = "0";

    /**
     * 配置文件
     */
    private static final String INI_FILE = "MSDKConfig.ini";


    public static boolean isUseXLog () {
        final String v = getValue(INI_KEY_MSDK_GCLOUD_LOG_ENABLE, INI_VAL_DISABLE);
        return INI_VAL_ENABLE.equalsIgnoreCase(v);
    }

    /**
     * MSDK参数调试Debug日志开关，INI配置如果未配置MSDK_DEBUG值，则默认关闭.<br/>
     *
     * @return true: MSDK_DEBUG开关开启.<br/>false: MSDK_DEBUG开关关闭.<br/>
     */
    public static boolean isDebug() {
        final String v = getValue(INI_KEY_MSDK_DEBUG, INI_VAL_DISABLE);
        return INI_VAL_ENABLE.equalsIgnoreCase(v);
    }

    /**
     * 全局日志开关，INI配置未设置时默认关闭
     *
     * @return true: MSDK_DISABLE_LOG开关开启 / false: MSDK_DISABLE_LOG开关关闭
     */
    public static boolean isClose() {
        final String v = getValue(INI_KEY_MSDK_DISABLE_LOG, INI_VAL_DISABLE);
        return INI_VAL_ENABLE.equalsIgnoreCase(v);
    }

    /**
     * INI配置获取当前MGAMEID，未配置时取默认值 12
     *
     * @return 获取MSDK的gameID
     */
    public static int getGameID() {
        // An unset key yields 12. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which this method does not catch.
        final String v = getValue(INI_KEY_MSDK_GAME_ID, INI_VAL_MSDK_GAME_ID_DEFAULT);
        return Integer.parseInt(v);
    }


    /**
     * Returns an empty string when the key is unset, because the default passed here is empty.
     */
    public static String getFaasHost(){
        return getValue(INI_KEY_MSDK_PIX_FAAS_HOST, "");
    }
    /**
     * 判断某个日志输出频道是否开启调试，MSDK_DEBUG_CHANNEL未配置时返回false
     *
     * @param channelName 日志输出频道
     * @param defaultVal  未使用
     * @return MSDK_DEBUG开启且MSDK_DEBUG_CHANNEL包含该频道时返回true
     */
    public static boolean getDebugConfig(String channelName, boolean defaultVal) {

        final String v = getValue(INI_KEY_MSDK_DEBUG_CHANNEL, "");
        if (TextUtils.isEmpty(v)) {
            return false;
        }
        // contains is a substring test: with MSDK_DEBUG_CHANNEL=netlog, a channel named net also
        // matches. MSDK_DEBUG must be on as well, which reads the file a second time.
        return (MSDKPIXINI.isDebug() && v.contains(channelName));
    }

    public static boolean isPixFaasUpdate () {
        // Unlike the other switches, this one defaults to on: an unset key gives "1" and so true,
        // and only an exact "1" counts.
        final String v = getValue(INI_KEY_MSDK_PIX_FAAS_UPDATE, "1");
        return "1".equals(v);
    }

    /**
     * 获取ini中的某个参数的value<br/>
     *
     * @param key 待获取的key
     * @param defaultValue 默认返回值，如果获取的value为空，则返回默认值
     * @return value
     */
    public static String getValue(String key, String defaultValue) {
        BufferedReader reader = null;
        InputStream is = null;

        String value = "";
        // Without a current activity there are no assets to open, so the default is returned at
        // once and nothing is logged.
        Activity activity = MSDKPlatform.getActivityCur();
        if (activity == null) {
            return defaultValue;
        }
        try {
            is = activity.getAssets().open(INI_FILE);
            reader = new BufferedReader(new InputStreamReader(is));
            // Only the first matching line counts, because parseLine returns as soon as the key is
            // found.
            value = parseLine(reader, key);
        } catch (Exception e) {
            // A missing file or read error is logged and value stays empty, so the default is
            // returned below.
            MSDKLog.e("", "read INI file error : " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }
        }
        // An entry left empty, such as KEY=, also yields the default, so a key cannot be set to an
        // empty value.
        return value.length() != 0 ? value : defaultValue;
    }

    private static String parseLine(BufferedReader buffer, String key) throws IOException {
        String line = null;
        // Example: the line " MSDK_GAME_ID = 34 # test" loses its comment, trims to "MSDK_GAME_ID
        // = 34", and splits at the first '=' into name MSDK_GAME_ID and value 34.
        while ((line = buffer.readLine()) != null) {
            // 1.去注释并去掉两端空格
            int index = line.indexOf('#');
            // A '#' anywhere cuts off the rest of the line, so a value cannot contain '#'.
            if  (index >= 0) {
                line = line.substring(0, index);
            }
            line = line.trim();
            // 2.匹配符合的key value
            if (line.matches(".*=.*")) {
                int i = line.indexOf('=');
                String name = line.substring(0, i).trim();

                // 使用对比，防止表达式匹配，类似正则表达式的匹配
                if (Objects.equals(key, name)) {
                    // Splitting at the first '=' keeps later ones in the value: A=b=c gives b=c.
                    return line.substring(i + 1).trim();
                }
            }
        }

        return "";
    }
}
