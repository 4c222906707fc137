package com.selrelio.chatapp.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Picks an image from the gallery; the picked image is then cropped like a camera photo.
 */
public class ImagePickerManager extends PickerManager {

    public ImagePickerManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void sendToExternalApp() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    /**
     * The gallery hands back the picked image's Uri, which becomes the crop source.
     */
    @Override
    public void setUri(Uri uri) {
        mProcessingPhotoUri = uri;
    }
}
