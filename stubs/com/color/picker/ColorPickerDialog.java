// A stand-in for the colour picker library's dialog (com.color.picker): red, green and blue
// sliders over a preview; OK hands the colour to the listener.
package com.color.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog
        implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {

    private final OnColorSelectedListener listener;
    private final View preview;
    private final SeekBar[] bars = new SeekBar[3];

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * dp)));

        int[] values = { Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor) };
        int[] tints = { Color.RED, Color.GREEN, Color.BLUE };
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(values[i]);
            bars[i].setBackgroundColor(Color.argb(48, Color.red(tints[i]), Color.green(tints[i]), Color.blue(tints[i])));
            bars[i].setOnSeekBarChangeListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = pad;
            layout.addView(bars[i], params);
        }
        preview.setBackgroundColor(getColor());

        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    private int getColor() {
        return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE)
            listener.onColorSelected(getColor());
        dismiss();
    }
}
