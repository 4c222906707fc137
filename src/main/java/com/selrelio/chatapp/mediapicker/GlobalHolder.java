package com.selrelio.chatapp.mediapicker;

/**
 * Holds the picker in progress between PickerBuilder.start and PickerActivity.
 */
public class GlobalHolder {

    private static final GlobalHolder instance = new GlobalHolder();
    private PickerManager pickerManager;

    public static GlobalHolder getInstance() {
        return instance;
    }

    public PickerManager getPickerManager() {
        return pickerManager;
    }

    public void setPickerManager(PickerManager pickerManager) {
        this.pickerManager = pickerManager;
    }
}
