package com.belmeno.mgpa.gradish;

/**
 * The vendor endpoint names of the cloud config; null when not given.
 */
public class CloudConfig {
    private final String kogBinderName;
    private final String kogSocketName;

    public CloudConfig(String kogBinderName, String kogSocketName) {
        this.kogBinderName = kogBinderName;
        this.kogSocketName = kogSocketName;
    }

    public String getKogBinderName() {
        return kogBinderName;
    }

    public String getKogSocketName() {
        return kogSocketName;
    }
}
