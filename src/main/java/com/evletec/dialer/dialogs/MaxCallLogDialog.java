/*
 * Lets the user pick the maximum call-log size from seven fixed values in a number picker, and
 * shows the current log count passed in by the caller. The saved max_call_log preference sets the
 * starting position. MaxCallLogOkListener reads the picker and the values array, saves the chosen
 * number and notifies the caller's listener.
 */
package com.evletec.dialer.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

@SuppressLint("ValidFragment")
public class MaxCallLogDialog extends DialogFragment{	

	View view = null;
	
	NumberPicker maxPicker;
	
	/**
	 * Picker labels, filled in onCreateDialog. The OK handler parses the chosen label back to an
	 * int, so each label must be a plain integer.
	 */
	String[] values = new String[7];
	
	private long count = 0;
	
	View.OnClickListener listener;
	
	public MaxCallLogDialog(View.OnClickListener listener, long count){		
		this.listener = listener;
		this.count = count;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		view = inflater.inflate(R.layout.dialog_max_call_log, (ViewGroup) getActivity().findViewById(R.id.layout_root));
		builder.setView(view);
		
		final Context context = view.getContext();
		
		builder.setTitle(context.getResources().getString(R.string.op_call_log));			
		
		((TextView) view.findViewById(R.id.tvCount)).setText(context.getString(R.string.op_call_log_count)+" : "+count);
		
		maxPicker = view.findViewById(R.id.npMax);
		 
		values[0] = "500";
		values[1] = "1000";
		values[2] = "2000";
		values[3] = "3000";				
		values[4] = "4000";
		values[5] = "5000";
		values[6] = "10000";
		
		Resources res = context.getResources();
		
		int curValue = context.getSharedPreferences(res.getString(R.string.pref_setting), Context.MODE_PRIVATE).getInt("max_call_log", 1000);
		
		// Rounds the stored value up to the next listed step. For example, 1500 selects index 2
		// (2000), the default 1000 selects index 1, and anything above 10000 falls back to index 0
		// (500).
		int selected;
				
		if (curValue <= Integer.parseInt(values[0])){
			selected = 0;
		}
		else if (curValue <= Integer.parseInt(values[1])){
			selected = 1;
		}
		else if (curValue <= Integer.parseInt(values[2])){
			selected = 2;
		}
		else if (curValue <= Integer.parseInt(values[3])){
			selected = 3;
		}				
		else if (curValue <= Integer.parseInt(values[4])){
			selected = 4;
		}
		else if (curValue <= Integer.parseInt(values[5])){
			selected = 5;
		}
		else if (curValue <= Integer.parseInt(values[6])){
			selected = 6;
		}				
		else{
			selected = 0;
		}		 
		   
		maxPicker.setMaxValue(values.length-1); 
		maxPicker.setMinValue(0); 

		maxPicker.setValue(selected);
		// The range 0 to 6 matches the seven labels, so the picker value works as an index into
		// values.
		maxPicker.setDisplayedValues(values);
		
		builder.setPositiveButton(res.getString(R.string.op_ok),  new MaxCallLogOkListener(this));
						
		return builder.create();
	}	
	
}
