/*
 * Wraps the "xml" string field of a JSON object.
 */
package com.melvatia.sdk;

import org.json.JSONObject;

public class XmlPayload {
    public String xmlContent = "";

    /**
     * Returns null when the key is absent or empty, or when reading throws, for example on a null
     * json, which is caught and logged.
     */
    public static XmlPayload parseFromJson(JSONObject json) {
        XmlPayload payload = null;

        try {
            String xmlData = json.optString("xml", "");
            int length = xmlData.length();

            if (length <= 0) {
                return payload;
            }

            payload = new XmlPayload();
            payload.xmlContent = xmlData;
        } catch (Exception e) {
            Logger.debug("xml parse exception:" + e.getMessage());
        }

        return payload;
    }
}
