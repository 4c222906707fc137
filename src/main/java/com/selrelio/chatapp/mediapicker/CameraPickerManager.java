package com.selrelio.chatapp.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class CameraPickerManager extends PickerManager {

    public CameraPickerManager(Activity activity){
        super(activity);
    }

    @Override
    protected void sendToExternalApp(){
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target is kept in mProcessingPhotoUri so the crop step can later read the
        // photo the camera writes there. The camera app gets it as a content Uri with write access.
        mProcessingPhotoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(getImageFile().getPath()));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mProcessingPhotoUri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(cameraIntent, REQUEST_CODE_SELECT_IMAGE);
    }
}
