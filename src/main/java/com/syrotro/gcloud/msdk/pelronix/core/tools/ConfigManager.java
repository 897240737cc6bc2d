/*
 * Reads named sections of key=value pairs from the INI-style asset MSDKConfig.ini and answers
 * lookups by section and key. getInstance keeps one process-wide instance tied to the application
 * context. readProperties parses the whole asset again on every call, passing each line through
 * read and parseLine into the static sections map, and then does the lookup. The static properties
 * field points at the section being filled, so parsing relies on lines arriving in file order.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class ConfigManager {
    private static ConfigManager sConfigMgr;
    private final Context mContext;
    private static final String STR_CONFIG_FILE = "MSDKConfig.ini";
    private static transient Properties properties;
    private static HashMap<String,Properties> sections = new HashMap<>();

    private ConfigManager(Context context){
        mContext = context.getApplicationContext();
    }

    public static ConfigManager getInstance(Context context){
        synchronized (ConfigManager.class){
            if(sConfigMgr == null){
                sConfigMgr = new ConfigManager(context);
            }
            return sConfigMgr;
        }
    }

    /**
     * Returns null when the section is absent. A missing or unreadable asset is only logged, and
     * the lookup then uses whatever sections earlier calls left in the static map.
     */
    public String readProperties(String section, String key) {
        try {
            AssetManager mAssetManager =mContext.getResources().getAssets();
            InputStream mInputStream = mAssetManager.open(STR_CONFIG_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream));
            try {
                read(reader);
            } finally {
                reader.close();
            }
        }catch (Exception exp){
            MSDKLog.e("","readProperties with error: "+exp.getMessage());
        }
        Properties p=sections.get(section);
        if(p == null){
            return null;
        }
        return p.getProperty(key);
    }

    private void read(BufferedReader fileReader) throws IOException {
        for (;;) {
            String line = fileReader.readLine();
            if (line == null) {
                break;
            }
            parseLine(line);
        }
    }

    /**
     * A "[name]" line starts a fresh Properties and replaces any earlier section of that name. Key
     * lines before the first header are dropped because properties is still null. The line is
     * split at the first '=', so "url = a=b" gives url→"a=b". Lines without '=' are ignored.
     */
    private void parseLine(String line) {
        line = line.trim();
        if (line.matches("\\[.*\\]")) {
            String sectionName = line.replaceFirst("\\[(.*)\\]", "$1");
            properties = new Properties();
            sections.put(sectionName, properties);
        }else if (line.matches(".*=.*")) {
            if (properties != null) {
                int i = line.indexOf('=');
                String name = line.substring(0, i).trim();
                String value = line.substring(i + 1).trim();
                properties.setProperty(name, value);
            }
        }
    }
}
