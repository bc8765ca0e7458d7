package com.solleren.clusterfinder.utils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * File helpers.
 */
public class FIOUtils {

    /**
     * The same file with its extension replaced by (or, if it has none, given) the extension,
     * which is passed without the dot.
     */
    public static File changeExtension(File file, String extension) {
        // Only the last extension is replaced: "a.tar.gz" with "txt" gives "a.tar.txt".
        return new File(file.getParentFile(), FilenameUtils.removeExtension(file.getName()) + "." + extension);
    }
}
