/*
 * Reads and writes whole texts and streams in UTF-8, with every transfer going through one
 * buffered copy loop. Reads close the stream they are given and report failure as null. Writes
 * close both streams and report failure as false, and every failure is logged as a warning.
 */
package com.renlano.global.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static boolean isFileExists(File file) {
        // Null-safe: a null file counts as absent.
        return file != null && file.exists();
    }

    /**
     * @return the file's UTF-8 text, or null when it can't be read
     */
    public static String readFileToString(File file) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, and so also
            // gives null; readStreamToString closes the stream.
            return readStreamToString(new FileInputStream(file));
        } catch (IOException e) {
            Logger.w("---FileUtils--- read " + file + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it; null when it can't be read.
     */
    public static String readStreamToString(InputStream inputStream) {
        // The try takes ownership of the caller's stream, so it is closed here even on failure and
        // must not be reused.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.w("---FileUtils--- read stream : " + e.getMessage());
            return null;
        }
    }

    /**
     * The whole text is held in memory as UTF-8 bytes and goes through writeToFile, with the same
     * folder creation and the same failure result.
     */
    public static boolean writeFileFromString(File file, String content, boolean append) {
        return writeToFile(file, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), append);
    }

    /**
     * Writes the stream to the file, making its folder when missing, and closes the stream.
     */
    public static boolean writeToFile(File file, InputStream inputStream, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folder still can't be made, opening the
            // file below fails and the method returns false.
            parent.mkdirs();
        }
        // With append false an existing file is truncated first; with append true the bytes go
        // after its end.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file, append)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.w("---FileUtils--- write " + file + " : " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. It closes neither stream and leaves that to its
     * callers.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
