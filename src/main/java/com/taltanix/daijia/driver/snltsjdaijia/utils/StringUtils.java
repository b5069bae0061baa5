/*
 * Blank means null, empty, or only characters that trim strips, so " " counts as blank.
 */
package com.taltanix.daijia.driver.snltsjdaijia.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
