package com.valneria.gpm.utils;

/**
 * Stand-in for the SDK's string decoder: the program's hidden strings stay hidden, so nothing is decoded and
 * every call answers "".
 */
public class Tools {
    public static String decodeToString(String encoded) {
        return "";
    }
}
