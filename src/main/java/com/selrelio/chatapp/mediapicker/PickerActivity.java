package com.selrelio.chatapp.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrelio.chatapp.helper.PlaceModel;
import com.yalantis.ucrop.UCrop;

/**
 * Hosts the pick started by PickerBuilder: asks for the permissions, opens the picker, the crop
 * screen for images, and hands the result to the PickerManager, which finishes this screen.
 */
public class PickerActivity extends Activity {

    private PickerManager pickerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickerManager = GlobalHolder.getInstance().getPickerManager();
        if (pickerManager == null) {
            finish();
            return;
        }
        pickerManager.setActivity(this);
        if (savedInstanceState == null) {
            pickerManager.pickPhotoWithPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PickerManager.REQUEST_CODE_IMAGE_PERMISSION) {
            pickerManager.handlePermissionResult(grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            case PickerManager.REQUEST_CODE_SELECT_IMAGE:
                // The camera writes to the file it was given and returns no data; the gallery
                // returns the picked image's Uri.
                if (data != null && data.getData() != null) {
                    pickerManager.setUri(data.getData());
                }
                pickerManager.startCropActivity();
                break;
            case UCrop.REQUEST_CROP:
                pickerManager.handleCropResult(data);
                break;
            case PickerManager.REQUEST_CODE_PICK_LOCATION:
                pickerManager.handleLocationResult((PlaceModel) data.getSerializableExtra("location"));
                break;
            case PickerManager.REQUEST_CODE_SELECT_VIDEO:
                pickerManager.handleVideoResult(data.getData());
                break;
            case PickerManager.REQUEST_CODE_SELECT_DOCUMENT:
                pickerManager.handleDocumentResult(data.getData());
                break;
            default:
                finish();
        }
    }
}
