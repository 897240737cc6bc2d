package com.belmeno.mgpa.toolkit.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

/**
 * File reads; each answers null when the file cannot be read.
 */
public class FileUtil {

    public static boolean checkFileExsits(String path) {
        return path != null && isFileExsits(new File(path));
    }

    public static boolean isFileExsits(File file) {
        return file != null && file.exists();
    }

    public static String readFile(String path) {
        return getStringFromFile(path);
    }

    public static byte[] readFile2Bytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The lines of the file joined by "\n", without a trailing line break.
     */
    public static String getStringFromFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            StringBuilder sb = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            CloserUtil.close(reader);
        }
    }

    public static String readFirstLineFromFile(String path) {
        return getFilterStringFromFile(path, "");
    }

    /**
     * The first line that contains the given text.
     */
    public static String getFilterStringFromFile(String path, String containing) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.contains(containing)) {
                    return line;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            CloserUtil.close(reader);
        }
    }
}
