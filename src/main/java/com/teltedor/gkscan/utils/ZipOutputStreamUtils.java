package com.teltedor.gkscan.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder for the local backup and unpacks it again.
 */
public class ZipOutputStreamUtils {

    /**
     * Writes file, or every file under the folder, into out. Entry names are base followed by the
     * path below the folder, so with base "" a folder's files are stored under their bare names.
     */
    public static void zip(ZipOutputStream out, String base, File file) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            String prefix = base.length() == 0 ? "" : base + "/";
            for (File child : children) {
                zip(out, prefix + child.getName(), child);
            }
        } else if (file.exists()) {
            out.putNextEntry(new ZipEntry(base.length() == 0 ? file.getName() : base));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    /**
     * Unpacks every entry of zipFile below destDir, replacing files of the same name. Entries that
     * would land outside destDir are refused.
     */
    public static void upZipFile(File zipFile, String destDir) throws IOException {
        File dest = new File(destDir);
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
