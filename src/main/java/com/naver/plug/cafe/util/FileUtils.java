/*
 * Extracts a file name's extension from the name alone.
 */
package com.naver.plug.cafe.util;

import java.io.File;

public class FileUtils {

    /** The part of the name after the last dot, without the dot; "" when the name has none. */
    public static String getExtension(File file) {
        // Only the last path segment is used, so dots in directory names are ignored. "a.tar.gz"
        // gives "gz", ".profile" gives "profile" and "name." gives "".
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
