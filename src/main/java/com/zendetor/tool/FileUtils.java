package com.zendetor.tool;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. Returns false when something stayed.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
