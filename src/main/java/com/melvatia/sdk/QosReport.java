/*
 * Holds one QoS measurement sample and serializes it to JSON for reporting.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import org.json.JSONObject;

public class QosReport
{
    public int cqi;
    public int dbm;
    public int delay;
    public String delays;
    public int forceQos;
    public double gpsLat;
    public double gpsLon;
    public int rsrp;
    public int rsrq;
    public int sinr;
    public int type;
    public int stage;
    public String pCellId;
    public int signal;
    public long timestamp;
    public String appId;
    public String openId;
    public String sdkVersion;
    
    /**
     * Parameter order differs from field order: pcellid follows gpsLon, and cqi and forceQos come
     * last, so check positions when adding fields.
     */
    public QosReport(final String appId, final String sdkVersion, final int type, final String openId, final int delay, final int stage, final int signal, final double gpsLat, final double gpsLon, final String pcellid, final int dbm, final int sinr, final int rsrp, final int rsrq, final String delays, final long timestamp, final int cqi, final int forceQos) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.type = type;
        this.openId = openId;
        this.delay = delay;
        this.stage = stage;
        this.signal = signal;
        this.gpsLat = gpsLat;
        this.gpsLon = gpsLon;
        this.pCellId = pcellid;
        this.dbm = dbm;
        this.sinr = sinr;
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.delays = delays;
        this.timestamp = timestamp;
        this.cqi = cqi;
        this.forceQos = forceQos;
    }
    
    /**
     * All keys are lower-case except openId. cppvalue is not stored in the object but fetched from
     * the native wrapper at serialization time, keyed by the current time in milliseconds as a
     * string, so two calls on the same report can give different output. Any exception while
     * building yields an empty string rather than partial JSON.
     */
    public String toJsonString() {
        String ret = "";
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appid", this.appId);
            jsonObj.put("sdkver", this.sdkVersion);
            jsonObj.put("type", this.type);
            jsonObj.put("openId", this.openId);
            jsonObj.put("cppvalue", MnaJniWrapper.getInfo(System.currentTimeMillis() + ""));
            jsonObj.put("delay", this.delay);
            jsonObj.put("stage", this.stage);
            jsonObj.put("signal", this.signal);
            jsonObj.put("gpslat", this.gpsLat);
            jsonObj.put("gpslon", this.gpsLon);
            jsonObj.put("pcellid", this.pCellId);
            jsonObj.put("dbm", this.dbm);
            jsonObj.put("sinr", this.sinr);
            jsonObj.put("rsrp", this.rsrp);
            jsonObj.put("rsrq", this.rsrq);
            jsonObj.put("delays", this.delays);
            jsonObj.put("timestamp", this.timestamp);
            jsonObj.put("cqi", this.cqi);
            jsonObj.put("forceqos", this.forceQos);
            ret = jsonObj.toString();
        }
        catch (Exception ex) {}
        return ret;
    }
}
