// Stand-in for ganfra MaterialSpinner (not served by any registry): a Spinner usable from layouts.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/** The callers only set an adapter and read the selected item, which AppCompatSpinner does. */
public class MaterialSpinner extends AppCompatSpinner {

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
