package com.selrelio.chatapp.mediapicker;

import android.app.Activity;
import android.content.Intent;

public class DocumentPickerManager extends PickerManager {

    public DocumentPickerManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void sendToExternalApp() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_DOCUMENT);
    }
}
