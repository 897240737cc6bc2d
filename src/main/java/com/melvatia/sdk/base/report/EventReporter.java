/*
 * Collects string parameters for one report type in a concurrent map and, on stop, sends them
 * through the ReportChannel chosen at construction, logging the parameter list when logging is on.
 * getName() renders the same map as JSON, and getParams() exposes it read-only.
 */
package com.melvatia.sdk.base.report;

import com.melvatia.sdk.GlobalState2;
import com.melvatia.sdk.Logger;
import com.melvatia.sdk.SdkTask;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EventReporter extends BaseReporter {

    /**
     * ConcurrentHashMap rejects null keys and values, so storing a null through storeParam throws
     * NullPointerException.
     */
    protected Map<String, String> params = new ConcurrentHashMap<String, String>();
    protected ReportType          reportType;
    protected ReportChannel       channel;

    EventReporter(ReportType event, ReportChannel channel) {
        reportType = event;
        this.channel = channel;
    }

    @Override
    public String getValue() {
        return reportType.getName();
    }

    @Override
    SdkTask storeParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    SdkTask storeParamJoined(String key, String value, String separator) {
        // Goes back through setParam, so the enabled check runs again; with key "a" already
        // holding "x", joining "y" with separator "," stores "x,y".
        if (params.containsKey(key)) {
            setParam(key, params.get(key) + separator + value);
        } else {
            setParam(key, value);
        }
        return this;
    }

    @Override
    public String getName() {
        String str = new JSONObject(params).toString();

        if (str == null) {
            str = "";
        }

        return str;
    }

    @Override
    void printDetails() {
        // The whole line is skipped when the log level is 0 or below.
        if (Logger.getLevel() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(GlobalState2.pingAddr).append("], ")
                    .append(channel.getClass().getSimpleName());
            sb.append(":::print report event:").append(reportType.getName()).append(",");
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(e.getKey()).append(":[").append(e.getValue()).append("];");
            }
            Logger.debug(sb.toString());
        }
    }

    @Override
    void dispatch() {
        // Any Throwable from the channel or from logging is caught and discarded, so stop() never
        // propagates a reporting failure; details print only after report() returns normally.
        try {
            channel.report(reportType.getName(), params, reportType.isRealTime());
            printDetails();
        } catch (Throwable e) {

        }
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }
}
