package com.selrelio.chatapp.mediapicker;

import android.app.Activity;
import android.content.Intent;

public class VideoPickerManager extends PickerManager {

    public VideoPickerManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void sendToExternalApp() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
    }
}
