/*
 * Stand-in for com.flask.colorpicker.builder.ColorPickerClickListener (QuadFlask colorpicker),
 * which no registry serves: the positive button's callback with the picked colour and all the
 * colours the picker offered.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
