package com.minedex.blelock.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Deletes the file or folder (with its contents) at path. Returns true when nothing is left
     * there.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            // A path with nothing there counts as deleted.
            return true;
        }
        return delete(file);
    }

    /**
     * Copies src over dst, making dst's folder first. Returns false when src is not a file or the
     * copy fails.
     */
    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File srcFile = new File(src);
        if (!srcFile.isFile()) {
            return false;
        }
        File dstFile = new File(dst);
        // The same file returns early, because opening dst for output would empty src before it is
        // read.
        if (srcFile.getAbsolutePath().equals(dstFile.getAbsolutePath())) {
            return true;
        }
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. A failure surfaces as the IOException below.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            // An existing dst is overwritten.
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The streams are closed one at a time, so a failing close of in still closes out.
            close(in);
            close(out);
        }
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            // listFiles is null for an unreadable folder.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored. The folder's own delete fails while any child
                    // remains, so the return value still reflects the whole tree.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
