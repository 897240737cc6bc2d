/*
 * Stores integer values and one version number in the private shared preferences file
 * "apm_qcc_cache_sp", the same file QccAgent clears when it recopies its fallback config. Writes
 * use commit, so each value is saved before the method returns. Reads fall back to fixed defaults
 * when the context is null or the key is absent.
 */
package com.valneria.gpm.qcc;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneria.gpm.utils.GPMLogger;

public class QccCache {

    private Context mContext;


    public QccCache(Context context) {
        this.mContext = context;
    }

    /**
     * Does nothing when the context or key is null. Values share one file with the version, so a
     * caller key of "apm_qcc_cache_version" would overwrite it.
     */
    public void writeQccValueCache(String key, int value) {
        if (mContext != null && key != null) {
            SharedPreferences sp = mContext.getSharedPreferences("apm_qcc_cache_sp", Context.MODE_PRIVATE);
            if (sp == null) {
                GPMLogger.e("writeQualityCache error");
                return;
            }
            SharedPreferences.Editor editor = sp.edit();
            if (editor == null) {
                return;
            } else {
                editor.putInt(key, value);
                editor.commit();
                GPMLogger.d("writeQualityCache");
                return;
            }
        } else {
            return;
        }
    }

    public void writeQccVersionCache(int version) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("apm_qcc_cache_sp", Context.MODE_PRIVATE);
            if (sp == null) {
                GPMLogger.e("writeQualityCache error");
                return;
            }
            SharedPreferences.Editor editor = sp.edit();

            if (editor == null) {
                return;
            } else {
                editor.putInt("apm_qcc_cache_version", version);
                editor.commit();
                GPMLogger.d("writeQualityCache");
                return;
            }
        } else {
            return;
        }
    }


    /**
     * Returns -111111 when the context is null or the key is absent. Callers can therefore tell a
     * missing entry from any stored value except -111111 itself.
     */
    public int readQccValueCache(String key) {
        int value = -111111;
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("apm_qcc_cache_sp", Context.MODE_PRIVATE);

            if (sp != null) {
                value = sp.getInt(key, -111111);
            }
        }
        return value;
    }


    /**
     * Returns 0 when no version is stored, for example right after QccAgent clears the file.
     */
    public int readQccVersionCache() {
        int value = 0;
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("apm_qcc_cache_sp", Context.MODE_PRIVATE);

            if (sp != null) {
                value = sp.getInt("apm_qcc_cache_version", 0);
            }
        }
        return value;
    }

}
