/*
 * Helpers for local files: creating a directory path, checking that a path exists, and copying an
 * input stream into a file under a given directory. Each returns false instead of throwing on
 * empty arguments or I/O failure, and reports through Logger or the Android log. saveStream does
 * not create its directory, so createDirectory can be called first when the target directory may
 * be missing.
 */
package org.brivelor.app.file;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.brivelor.app.log.Logger;

public class FileUtils {

    private final static String TAG = "FileUtils";

    public static boolean createDirectory(final String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        final File dir = new File(target);
        // exists() short-circuits mkdirs(), so an existing path gives true without touching the
        // disk; mkdirs builds every missing parent.
        final boolean result = dir.exists() || dir.mkdirs();
        Logger.log(TAG, String.format("Directory : %s with result %b", target, result));
        return result;
    }

    public static boolean fileExists(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.log(TAG, "Empty file name is now allowed");
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean saveStream(final InputStream inStream, final String path, final String filename) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filename)) {
            Log.e(TAG, "Path should not be null");
            return false;
        }
        if (inStream == null) {
            Log.e(TAG, "Input stream should not be null");
            return false;
        }

        final String filepath;
        // Joins with exactly one slash either way: path "/data/img" or "/data/img/" with filename
        // "a.png" both give "/data/img/a.png".
        if (path.endsWith("/")) {
            filepath = String.format("%s%s", path, filename);
        } else {
            filepath = String.format("%s/%s", path, filename);
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(inStream);
            // Throws FileNotFoundException when the directory is missing; an existing file at this
            // path is overwritten.
            bos = new BufferedOutputStream(new FileOutputStream(filepath));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            bos.flush();
            bos.close();
            // Closing bis also closes inStream, so the caller's stream is consumed and closed on
            // success.
            bis.close();
            return true;
        } catch (FileNotFoundException e) {
            Logger.log(TAG, "File not found. Fail to create image file");
        } catch (IOException e) {
            Logger.log(TAG, "IOException . Fail to save image");
        } finally {
            // Closes what a failure left open; closing an already closed stream again has no effect.
            try {
                if (bos != null) bos.close();
                if (bis != null) bis.close();
            } catch (IOException ignored) {
                // The save has already failed or succeeded; nothing is left to release.
            }
        }

        return false;
    }
}
