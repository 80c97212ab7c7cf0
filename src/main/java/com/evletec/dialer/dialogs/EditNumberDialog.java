/*
 * Builds a one-field edit dialog in two modes: free text by default, or numeric entry once
 * setEntry has stored a code and an initial value. The mode chooses the title, the negative button
 * label and the input type. OkClickListener and ClearClickListener both pass the dialog view to
 * the caller's listener, which then reads getNumber and getCode. setEntry must run before the
 * dialog is shown, because onCreateDialog reads mode and initialNumber.
 */
package com.evletec.dialer.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evletec.dialer_lite.R;

@SuppressLint("ValidFragment")
public class EditNumberDialog extends DialogFragment{	

	View view = null;
	
	private int code = -1;
	private String initialNumber = null;	
	
	int mode = 0;		//0 - text entry, 1 - numeric entry set by setEntry
	
	View.OnClickListener listener;
	
	public EditNumberDialog(View.OnClickListener listener){		
		this.listener = listener;
	}
	
	/**
	 * Used when the system restores the dialog after the activity is recreated. The caller's entry
	 * and listener are lost then, so onCreate closes the dialog.
	 */
	public EditNumberDialog(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// An instance restored through the no-argument constructor has no listener, so it closes
		// at once instead of showing buttons with nowhere to report.
		if (listener == null){
			dismiss();
		}
	}
	
	/**
	 * Reads the field live from the inflated view, so it works only after onCreateDialog has run.
	 */
	public String getNumber(){
		EditText edit = view.findViewById(R.id.etNumber);
		
		return edit.getText().toString();
	}
	
	public void setEntry(int code, String number){
		this.code = code;
		this.initialNumber = number;
		
		mode = 1;	
	}
	
	public int getCode(){
		return code;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		view = inflater.inflate(R.layout.dialog_edit, (ViewGroup) getActivity().findViewById(R.id.layout_root));
		builder.setView(view);
		
		String negativeStr;			
		
		if (mode == 0){
			builder.setTitle(getResources().getString(R.string.rec_edit_title));
			
			negativeStr = getString(R.string.op_cancel);
		}
		else{
			builder.setTitle(getResources().getString(R.string.edit_uk_title));
			
			negativeStr = getString(R.string.edit_del);
		}
		
		builder.setPositiveButton(getString(R.string.op_ok), new OkClickListener(this));		
		builder.setNegativeButton(negativeStr,  new ClearClickListener(this));
		
		EditText edit = view.findViewById(R.id.etNumber);
		
		if (mode == 0){
			edit.setInputType(InputType.TYPE_CLASS_TEXT); 
			
			if (initialNumber != null && initialNumber.length()>0){			
				edit.setText(initialNumber);
				edit.selectAll();
			}
		}
		else{
			edit.setInputType(InputType.TYPE_CLASS_NUMBER); 
			
			// An existing number is shown with the cursor at the end and limited to three digits.
			// Placeholder values such as "new" leave the field empty and unfiltered.
			if (initialNumber != null && initialNumber.length()>0
					&& !initialNumber.equals("new") && !initialNumber.equals("미정")){
				
				edit.setText(initialNumber);
				edit.setSelection(initialNumber.length(), initialNumber.length());
								
				edit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(3) });
			}
		}				
				
		edit.setOnFocusChangeListener(new SoftInputFocusListener(this));
		
		edit.setFocusable(true);		
		
		return builder.create();
	}    
	
}
