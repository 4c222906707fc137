// Stand-in for navasmdc MaterialDesignLibrary ButtonFlat (not served by any registry): a flat, borderless text button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A plain Button without the raised background; android:text and setText/getText work as on Button. */
public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
