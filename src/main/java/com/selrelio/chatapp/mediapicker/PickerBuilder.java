package com.selrelio.chatapp.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrelio.chatapp.helper.PlaceModel;

/**
 * Sets up a pick and starts it: the type chosen in the constructor decides the picker, and the
 * pick itself runs in PickerActivity, which hands the result to the listeners set here.
 */
public class PickerBuilder {
    public static final int SELECT_FROM_GALLERY = 0;
    public static final int SELECT_FROM_CAMERA = 1;
    public static final int SELECT_LOCATION = 2;

    public interface onImageReceivedListener {
        void onImageReceived(Uri imageUri);
    }

    public interface onLocationReceivedListener {
        void onLocationReceived(PlaceModel placeModel);
    }

    public interface onVideoReceivedListener {
        void onVideoReceived(Uri videoUri);
    }

    public interface onDocumentReceivedListener {
        void onDocumentReceived(Uri documentUri);
    }

    public interface onPermissionRefusedListener {
        void onPermissionRefused();
    }

    private final Activity activity;
    private final PickerManager pickerManager;

    public PickerBuilder(Activity activity, int type) {
        this.activity = activity;
        switch (type) {
            case SELECT_FROM_GALLERY:
                pickerManager = new ImagePickerManager(activity);
                break;
            case SELECT_FROM_CAMERA:
                pickerManager = new CameraPickerManager(activity);
                break;
            case SELECT_LOCATION:
                pickerManager = new LocationPickerManager(activity);
                break;
            default:
                throw new IllegalArgumentException("Unknown picker type " + type);
        }
    }

    public PickerBuilder setOnImageReceivedListener(onImageReceivedListener listener) {
        pickerManager.setOnImageReceivedListener(listener);
        return this;
    }

    public PickerBuilder setOnLocationReceivedListener(onLocationReceivedListener listener) {
        pickerManager.setOnLocationReceivedListener(listener);
        return this;
    }

    public PickerBuilder setOnPermissionRefusedListener(onPermissionRefusedListener listener) {
        pickerManager.setOnPermissionRefusedListener(listener);
        return this;
    }

    public PickerBuilder setImageName(String imageName) {
        pickerManager.setImageName(imageName);
        return this;
    }

    public PickerBuilder setImageFolderName(String folderName) {
        pickerManager.setImageFolderName(folderName);
        return this;
    }

    public PickerBuilder withTimeStamp(boolean withTimeStamp) {
        pickerManager.withTimeStamp(withTimeStamp);
        return this;
    }

    /**
     * color is a color value (not a resource id), used for the crop screen's bars and widgets.
     */
    public PickerBuilder setCropScreenColor(int color) {
        pickerManager.setCropActivityColor(color);
        return this;
    }

    public void start() {
        GlobalHolder.getInstance().setPickerManager(pickerManager);
        activity.startActivity(new Intent(activity, PickerActivity.class));
    }
}
