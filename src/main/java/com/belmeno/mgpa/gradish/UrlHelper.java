package com.belmeno.mgpa.gradish;

public class UrlHelper {
    public static String getBaseUrl() {
        return ConfigHolder.getInstance().config.baseUrl;
    }
}
