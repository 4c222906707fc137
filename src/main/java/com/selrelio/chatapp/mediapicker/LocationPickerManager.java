/*
 * Picker variant whose external step opens LocationActivity for a result tagged
 * REQUEST_CODE_PICK_LOCATION. The intent is built from the library context and started from the
 * held activity.
 */
package com.selrelio.chatapp.mediapicker;

import android.app.Activity;
import android.content.Intent;

import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.ui.LocationActivity;

public class LocationPickerManager extends PickerManager {

    public LocationPickerManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void sendToExternalApp() {
        Intent locationIntent = new Intent(ChatLibrary.getContext(), LocationActivity.class);
        activity.startActivityForResult(locationIntent, PickerManager.REQUEST_CODE_PICK_LOCATION);
    }
}
