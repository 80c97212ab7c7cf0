/*
 * Shows the display settings dialog. It reads the saved ring-time, date-format, speed-dial and
 * color preferences into fields, sets the checkboxes, radio group and color picker from them, and
 * wires the two buttons. On OK, SaveSettingsClickListener compares the widgets with these snapshot
 * fields, writes only the differences and sets changed or colorChanged. CancelClickListener
 * discards all edits. After OK the caller's listener can read isChanged and isColorChanged.
 */
package com.evletec.dialer.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.evletec.dialer_lite.R;

@SuppressLint("ValidFragment")
public class DisplaySettingDialog extends DialogFragment{	
	
	View.OnClickListener listener = null;
	
	View view = null;
	
	/**
	 * These fields hold the values loaded in onCreateDialog. The OK handler compares the widget
	 * state against them to decide what to write.
	 */
	boolean ringTimeShown = true;
	int dateFormat = -1;
	boolean changed = false;
	boolean speedDialShown = true;
    int color = 0;
	boolean colorChanged = false;
			
	CheckBox ringTimeBox, speedDialBox;
	
	RadioGroup dateGroup;
		
	NumberPicker colorPicker;
	
	public DisplaySettingDialog(View.OnClickListener listener){		
		this.listener = listener;
	}
	
	public boolean isChanged(){
		return changed;
	}
	
	public boolean isColorChanged(){
		return colorChanged;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		view = inflater.inflate(R.layout.dialog_display_setting, (ViewGroup) getActivity().findViewById(R.id.layout_root));
		builder.setView(view);
		
		builder.setTitle(getResources().getString(R.string.op_display_setting));
		
		Context context = view.getContext();			
		
		// Reset on every build so that a flag set by an earlier OK does not carry over.
		changed = false;			
		
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
		
		ringTimeShown = pref.getBoolean("display_ring_time", true);
		dateFormat = pref.getInt("display_date", 0);		
		// Speed-dial visibility is kept in the dial preferences file, not in the settings file
		// read above.
		speedDialShown = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE).getBoolean("display_speed_dial", true);
				
		ringTimeBox = view.findViewById(R.id.cbRingT);					
		ringTimeBox.setChecked(ringTimeShown);
				
		dateGroup = view.findViewById(R.id.radioGroupDate);
		
		// Only 0 and 1 map to a radio button. Any other stored value leaves the group unchecked,
		// and the OK handler then reads it as -1.
		switch (dateFormat){
		case 0:
			dateGroup.check(R.id.rbDateClassic);
			
			break;
		case 1:
			dateGroup.check(R.id.rbDateCurrent);
			
			break;
		}
						
		speedDialBox = view.findViewById(R.id.cbSpeedDial);					
		speedDialBox.setChecked(speedDialShown);
				
		colorPicker = view.findViewById(R.id.npColor);	
		
		String[] colors = getResources().getStringArray(R.array.color);					
		color = pref.getInt("color", 0);
		
		colorPicker.setMaxValue(colors.length-1); 
		colorPicker.setMinValue(0); 

		colorPicker.setValue(color);
		colorPicker.setDisplayedValues(colors);
						
		builder.setNegativeButton("Cancel", new CancelClickListener(this));		
		builder.setPositiveButton("OK",  new SaveSettingsClickListener(this));
					
		return builder.create();
	}    
	
}
