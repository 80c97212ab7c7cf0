// A stand-in for the colour picker library's listener (com.color.picker).
package com.color.picker;

public interface OnColorSelectedListener {

    void onColorSelected(int color);
}
