package com.belmeno.mgpa.gradish;

public class LogTagConfig {
    public static final String tagPrefix = "MGPA";
    public static final String cloudConfigFileName = "mgpa_cloud_config.json";
}
