/*
 * Maps a file's key and extension to a path in the app cache, and reads the sizes of files.
 */
package com.im.imlogic;

import java.io.File;

/**
 * SDK - File Utils
 */
public class LVIMFileUtils {

    /**
     * Cache path of a cloud file: <cache>/imfiles/<key>.<extension>
     */
    public static String localPathWithFileContent(LVIMFileContent content) {
        File dir = new File(IMBaseHelper.getInstance().getContext().getCacheDir(), "imfiles");
        return new File(dir, content.getKey() + "." + content.getPathExtension()).getPath();
    }

    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        // File.length also returns 0 for a missing file, so a 0 alone does not tell a missing file
        // from an empty one.
        return new File(path).length();
    }
}
