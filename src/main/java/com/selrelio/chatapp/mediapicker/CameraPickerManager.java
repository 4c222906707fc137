package com.selrelio.chatapp.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class CameraPickerManager extends PickerManager {

    public CameraPickerManager(Activity activity){
        super(activity);
    }

    @Override
    protected void sendToExternalApp(){
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target is kept in mProcessingPhotoUri so the crop step can later read the
        // photo the camera writes there.
        mProcessingPhotoUri = getImageFile();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mProcessingPhotoUri);
        activity.startActivityForResult(cameraIntent, REQUEST_CODE_SELECT_IMAGE);
    }
}
