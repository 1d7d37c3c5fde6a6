package com.autonavi.utils.io;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {
    /** Whether path names an existing file (not a directory). */
    public static boolean isFileExists(String path) {
        return new File(path).isFile();
    }
}
