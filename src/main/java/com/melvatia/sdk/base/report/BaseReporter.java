/*
 * Gates an SdkTask behind one on/off flag: each public entry point checks isEnabled() and, only
 * when it is true, hands off to a package-private abstract hook that a subclass implements.
 * Parameters are stored through storeParam, details are printed on start(), and the report is sent
 * on stop() via dispatch().
 */
package com.melvatia.sdk.base.report;

import com.melvatia.sdk.Logger;
import com.melvatia.sdk.SdkTask;

public abstract class BaseReporter implements SdkTask {

    /**
     * Starts true, so a reporter stays active until setEnabled(false) is called.
     */
    private boolean  reportEnabled = true;

    @Override
    public final SdkTask setParam(String key, String value) {
        if (!isEnabled()) {
            return this;
        }

        return storeParam(key, value);
    }

    abstract SdkTask storeParam(String key, String value);

    @Override
    public final void start() {
        if (!isEnabled()) {
            return;
        }

        // output report details
        printDetails();
    }

    abstract void printDetails();

    /**
     * Unlike the other entry points this one is not final; a disabled reporter logs an error and
     * skips dispatch().
     */
    @Override
    public void stop() {
        if (!isEnabled()) {
            Logger.e("report event [" + getValue() + "] failed for switch close");
            return;
        } else {
            Logger.debug("report event [" + getValue() + "]");
        }

        dispatch();
    }

    abstract void dispatch();

    public final boolean isEnabled() {
        return reportEnabled;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        Logger.debug("Reporter " + getValue() + ", set usereport:" + enabled);
        reportEnabled = enabled;
    }

    /** 将value用separator拼接到该key已有的值之后 */
    public final SdkTask putParamJoined(String key, String value, String separator) {
        if (!isEnabled()) {
            return this;
        }

        return storeParamJoined(key, value, separator);
    }

    abstract SdkTask storeParamJoined(String key, String value, String separator);

    /**
     * Package-private, so every subclass must live in this package.
     */
    BaseReporter() {
    }
}
