package com.valneria.gpm.qcc;

import com.valneria.gpm.utils.GPMLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Judges the device class from a rule file. Lines are split by line breaks or ';', '#' starts a comment;
 * "version N" gives the file's version, "CONFIG FIELD REGEX LEVEL" a rule, with FIELD one of manu, model,
 * gpu_vendor, gpu_renderer, soc_plat, soc_hardware (the regex is found case-insensitively) or "*" for a
 * default rule. Per config the first rule that matches gives its level.
 */
public class QccJudgerMultiVersion {
    public static class QCCParam {
        public String manu, model, gpuVendor, gpuRenderer, socPlat, socHardware;
        public int ram, cpuCore, cpuFreq, resolution;

        @Override
        public String toString() {
            return "QCCParam{manu=" + manu + ", model=" + model + ", gpuVendor=" + gpuVendor + ", gpuRenderer="
                    + gpuRenderer + ", socPlat=" + socPlat + ", socHardware=" + socHardware + ", ram=" + ram
                    + ", cpuCore=" + cpuCore + ", cpuFreq=" + cpuFreq + ", resolution=" + resolution + "}";
        }
    }

    private static class Rule {
        String config;
        String field;
        Pattern pattern;
        int level;
    }

    private final List<Rule> mRules = new ArrayList<>();
    private int mVersion = 0;
    private int mErrorCode = 0;

    public boolean parseQccFile(InputStream in) {
        resetContext();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String raw; (raw = reader.readLine()) != null; ) {
                for (String line : raw.split(";")) {
                    int hash = line.indexOf('#');
                    String[] t = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                    if (t.length == 1 && t[0].isEmpty()) {
                        continue;
                    }
                    if (t.length == 2 && t[0].equals("version")) {
                        mVersion = Integer.parseInt(t[1]);
                        continue;
                    }
                    Rule r = new Rule();
                    r.config = t[0];
                    if ((t.length == 3 || t.length == 4) && t[1].equals("*")) {
                        r.field = "*";
                        r.level = Integer.parseInt(t[t.length - 1]);
                    } else if (t.length == 4 && isField(t[1])) {
                        r.field = t[1].toLowerCase(Locale.ENGLISH);
                        r.pattern = Pattern.compile(t[2], Pattern.CASE_INSENSITIVE);
                        r.level = Integer.parseInt(t[3]);
                    } else {
                        throw new IllegalArgumentException("bad rule: " + line);
                    }
                    mRules.add(r);
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            GPMLogger.e("qcc parse error: " + e.getMessage());
            resetContext();
            mErrorCode = -1008;
            return false;
        }
    }

    private static boolean isField(String f) {
        switch (f.toLowerCase(Locale.ENGLISH)) {
            case "manu":
            case "model":
            case "gpu_vendor":
            case "gpu_renderer":
            case "soc_plat":
            case "soc_hardware":
                return true;
            default:
                return false;
        }
    }

    public void resetContext() {
        mRules.clear();
        mVersion = 0;
        mErrorCode = 0;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getQccVersion() {
        return mVersion;
    }

    public void judgeDclsBatch(QCCParam param, Map<String, Integer> out) {
        for (Rule r : mRules) {
            if (!out.containsKey(r.config) && matches(r, param)) {
                out.put(r.config, r.level);
            }
        }
    }

    private static boolean matches(Rule r, QCCParam p) {
        String value;
        switch (r.field) {
            case "*":
                return true;
            case "manu":
                value = p.manu;
                break;
            case "model":
                value = p.model;
                break;
            case "gpu_vendor":
                value = p.gpuVendor;
                break;
            case "gpu_renderer":
                value = p.gpuRenderer;
                break;
            case "soc_plat":
                value = p.socPlat;
                break;
            default:
                value = p.socHardware;
                break;
        }
        return value != null && r.pattern.matcher(value).find();
    }
}
