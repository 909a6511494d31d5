/*
 * Adds up the bytes of a file, or of every file under a folder and its subfolders, then formats
 * the total with FileUtils.formatFileSize. A null or missing path counts as 0.
 */
package com.teltedor.gkscan.utils;

import java.io.File;

/**
 * 文件大小
 */
public class FileSizeUtil {

    /**
     * 文件或文件夹（含子目录）的大小，格式如 "1.50K"
     */
    public static String getAutoFileOrFilesSize(String path) {
        long size = path == null ? 0 : sizeOf(new File(path));
        return FileUtils.formatFileSize(size);
    }

    private static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            // listFiles gives null for an unreadable folder, which then adds 0.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.exists() ? file.length() : 0;
    }
}
