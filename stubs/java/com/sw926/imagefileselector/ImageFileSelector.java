// Stand-in for sw926 ImageFileSelector (not served by any registry): takes a photo or picks a gallery image and hands over its file path.
package com.sw926.imagefileselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * takePhoto has the camera app write to a new file in the cache dir; selectImage asks for any
 * image, whose content is copied to a new file there. The hosting activity passes its results to
 * onActivityResult, which calls back with the file's path. A cancelled pick calls back nothing;
 * a pick that gives no readable image calls onError.
 */
public class ImageFileSelector {
    private static final int REQUEST_TAKE_PHOTO = 0x3A01;
    private static final int REQUEST_SELECT_IMAGE = 0x3A02;

    private final Context context;
    private Callback callback;
    private File photoFile;

    public interface Callback {
        void onSuccess(String file);

        void onError();
    }

    public ImageFileSelector(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void takePhoto(Activity activity) {
        photoFile = newImageFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        start(activity, intent, REQUEST_TAKE_PHOTO);
    }

    public void selectImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(activity, intent, REQUEST_SELECT_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            File file = photoFile;
            photoFile = null;
            if (resultCode == Activity.RESULT_OK) {
                deliver(file != null && file.length() > 0 ? file.getAbsolutePath() : null);
            }
        } else if (requestCode == REQUEST_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                deliver(data != null && data.getData() != null ? copyToFile(data.getData()) : null);
            }
        }
    }

    private void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            deliver(null);
        }
    }

    private void deliver(String path) {
        if (callback == null) {
            return;
        }
        if (path != null) {
            callback.onSuccess(path);
        } else {
            callback.onError();
        }
    }

    private File newImageFile() {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** A file Uri is used where it is; other content is copied. Returns null when nothing can be read. */
    private String copyToFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.length() > 0 ? file.getAbsolutePath() : null;
        }
        File file = newImageFile();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
        return file.length() > 0 ? file.getAbsolutePath() : null;
    }
}
