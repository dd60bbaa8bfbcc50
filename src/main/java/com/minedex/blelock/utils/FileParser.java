package com.minedex.blelock.utils;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Reads and writes objects as JSON files with Gson. Gson skips transient fields.
 */
public final class FileParser {

    private static final String CHARSET = "UTF-8";

    private FileParser() {
    }

    /**
     * Reads the JSON file at path into a new clazz instance; null when the file is missing or
     * cannot be read or parsed.
     */
    public static <T> T load(String path, Class<T> clazz) {
        if (path == null || clazz == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            // The charset is always UTF-8 so that load reads what save wrote, whatever the
            // platform default is.
            reader = new InputStreamReader(new FileInputStream(file), CHARSET);
            return new Gson().fromJson(reader, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the reader also closes the FileInputStream under it.
            closeQuietly(reader);
        }
    }

    /**
     * Writes obj as JSON to path, making the parent folder first. Returns false on failure.
     */
    public static boolean save(String path, Object obj) {
        if (path == null || obj == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. A folder that could not be made shows up as the
            // FileOutputStream exception, and the method returns false.
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // FileOutputStream empties an existing file before writing.
            writer = new OutputStreamWriter(new FileOutputStream(file), CHARSET);
            new Gson().toJson(obj, writer);
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The close error is only logged, so the value already returned stands.
            closeQuietly(writer);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
