package org.brivelor.app.currency.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.brivelor.app.currency.CurrencyFlags;

public class FileHelper {
    /**
     * Writes a PNG into app-private storage, replacing any file with that name. Returns false on a
     * missing argument, a failed compression or any exception. PNG is lossless, so the quality
     * value 100 has no effect.
     */
    public static boolean saveBitmap(Context context, String fileName, Bitmap bitmap) {
        if (TextUtils.isEmpty(fileName) || bitmap == null || context == null) {
            return false;
        }

        boolean state = false;
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            boolean compressed;
            try {
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }

            state = compressed;
        } catch (Exception e) {
            if (CurrencyFlags.logEnabled)
                e.printStackTrace();
        }

        return state;
    }

    /**
     * Looks in getFilesDir(), the same directory openFileOutput writes to.
     */
    public static boolean fileExists(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName))
            return false;

        boolean ret = false;

        try {
            File path = context.getFilesDir();
            File file = new File(path, fileName);

            ret = file.exists();
        } catch (Exception e) {
            if (CurrencyFlags.logEnabled)
                e.printStackTrace();
        }

        return ret;
    }
}
