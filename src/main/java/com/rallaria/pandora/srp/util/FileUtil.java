package com.rallaria.pandora.srp.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    public static boolean isExistFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
