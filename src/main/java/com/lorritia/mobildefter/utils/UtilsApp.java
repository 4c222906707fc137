/*
 * Static helpers with no shared state: a connectivity check against the system
 * ConnectivityManager, two log levels under one tag, a timestamp-named JPEG path inside a folder
 * on external storage, and turning bitmaps upright from their EXIF orientation. getImageName calls
 * createIfNotDirectory before building the path, so callers get a path whose folder creation has
 * already been attempted.
 */
package com.lorritia.mobildefter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.lorritia.mobildefter.BuildConfig;

import java.io.File;

/**
 * App-wide helpers: network state, logging and the app's picture folder.
 */
public class UtilsApp {

    private static final String TAG = "MobilDefter";

    /**
     * Folder under the external storage where the app keeps its pictures.
     */
    public static final String AppFolder = "MobilDefter";

    public static boolean isNetworkConnected(Context context) {
        // A missing service counts as offline; so does having no active network, where
        // getActiveNetworkInfo returns null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void log(String message) {
        // Info level, so unlike debugLog it is written in release builds too.
        Log.i(TAG, message);
    }

    /**
     * Written only in debug builds.
     */
    public static void debugLog(String message) {
        if (BuildConfig.DEBUG)
            Log.d(TAG, message);
    }

    /**
     * A new file path in the app folder, named by the current time, e.g. ".../MobilDefter/1500000000000.jpg".
     */
    public static String getImageName() {
        createIfNotDirectory();
        // The name is the current time in milliseconds, so two calls within the same millisecond
        // return the same path.
        return getAppFolder().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static void createIfNotDirectory() {
        File folder = getAppFolder();
        if (!folder.exists())
            folder.mkdirs();
    }

    private static File getAppFolder() {
        // The folder sits directly under the external storage root, not in an app-private
        // directory.
        return new File(Environment.getExternalStorageDirectory(), AppFolder);
    }

    /**
     * Turns and mirrors the bitmap so that it stands upright for the given EXIF orientation; the
     * bitmap is returned unchanged for normal or unknown orientations.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // Each case builds the inverse of the stored orientation; TRANSPOSE, for example, rotates
        // 90 degrees and then mirrors left-right, and TRANSVERSE does the same with -90.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // A new filtered bitmap is made; for a 4000x3000 picture with ROTATE_90 the result is
        // 3000x4000. The input bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
