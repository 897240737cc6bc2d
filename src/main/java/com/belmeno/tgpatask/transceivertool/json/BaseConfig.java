/*
 * Holds connection settings with built-in defaults: two hosts, an ldns switch and domain, a
 * package name and a domain whitelist. parseJson overwrites them from a JSON string, and
 * checkDetectValidByWhiteList tests a domain against the whitelist. Until parseJson runs, the
 * getters return the defaults and the whitelist is empty.
 */
package com.belmeno.tgpatask.transceivertool.json;

import android.util.Log;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseConfig {
    private String host = "config-host.example";
    private String v6Host = "ipv6-host.example";
    private String ldnsDomain = "ldns-host.example";
    private String tdmPackage = "com.tencent.tdm.MinoMex";
    private boolean ldns = true;
    /**
     * Filled only by parseJson; while it is empty, checkDetectValidByWhiteList accepts every
     * non-null domain.
     */
    private ArrayList<String> whiteList = new ArrayList<String>();

    /**
     * A field is replaced only when its key is present, so absent keys keep their earlier values;
     * note the array key is spelled "whitelist". A JSONException stops parsing, and fields
     * assigned before it keep their new values.
     */
    public void parseJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("host")) {
                host = jsonObject.getString("host");
            }
            if (jsonObject.has("ldns")) {
                ldns = jsonObject.getBoolean("ldns");
            }
            if (jsonObject.has("ldnsDomain")) {
                ldnsDomain = jsonObject.getString("ldnsDomain");
            }
            if (jsonObject.has("v6Host")) {
                v6Host = jsonObject.getString("v6Host");
            }
            if (jsonObject.has("tdmPackage")) {
                tdmPackage = jsonObject.getString("tdmPackage");
            }
            if (jsonObject.has("whitelist")) {
                // Cleared first so the new array replaces the old entries instead of adding to
                // them.
                whiteList.clear();
                JSONArray whiteListData = jsonObject.getJSONArray("whitelist");
                for (int i = 0; i < whiteListData.length(); i++) {
                    whiteList.add(whiteListData.getString(i));
                }
            }
        } catch (JSONException e) {
            Log.e(ConfigConsts.LOG_TAG, "[BaseConfig.parseJson]\n" + e.toString());
            LogUtil.e(ConfigConsts.LOG_TAG, "[BaseConfig.parseJson]\n" + e.toString());
        }
    }

    public boolean checkDetectValidByWhiteList(String domain) {
        if ( null == domain ) {
            return false;
        }

        if ( whiteList.size() == 0 ) {
            return true;
        }

        for (String whiteItem : whiteList) {
            if ( null == whiteItem ) {
                continue;
            }

            // A "*." entry matches by suffix. "*.example.com" becomes ".example.com", so
            // "a.example.com" passes but "example.com" does not. This suffix test is
            // case-sensitive, while plain entries compare ignoring case.
            if ( whiteItem.startsWith("*.") ) {
                String checkStr = whiteItem.replace("*", "");
                if ( domain.endsWith(checkStr) ) {
                    return true;
                }
            } else if ( whiteItem.compareToIgnoreCase(domain) == 0 ) {
                return true;
            }
        }

        return false;
    }

    public boolean getLdnsSwitch() {
        return ldns;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLdnsDomain() {
        return ldnsDomain;
    }

    public String getV6Host() {
        return v6Host;
    }

    public String getTdmPackage() { return tdmPackage; }
}
