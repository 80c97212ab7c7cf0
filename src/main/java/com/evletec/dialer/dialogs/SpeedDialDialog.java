/*
 * Edits one speed dial slot, chosen by setSlot before the dialog is shown. onCreateDialog reads
 * the slot's saved number, loads contacts as one list entry per number, shows the current
 * assignment through showEntry, and wires the list, the delete icon and the buttons. A list click
 * or the delete icon updates selected and sets changed. SpeedDialOkListener writes the number only
 * when changed is set. An entry's score is the index of its number in getNames.
 */
package com.evletec.dialer.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletec.dialer.ContactsCache;
import com.evletec.dialer.FormatUtils;
import com.evletec.dialer.ThemeColors;
import com.evletec.dialer.adapter.ContactAdapter;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.SortableGroupList;
import com.evletec.dialer_lite.R;

@SuppressLint("ValidFragment")
public class SpeedDialDialog extends DialogFragment{	

	View view = null;
	
	/**
	 * Slot identifier. It is appended to "dial" to form the preference key and is also shown in
	 * the title.
	 */
	String key = "";
	
	private ContactsCache contacts;
	private ContactAdapter adapter = null;
	private ListView list = null;
	private SortableGroupList contactList = null;
	
	/**
	 * The choice made in the list, or null once cleared. changed records whether either has
	 * happened since the dialog opened.
	 */
	ItemGroup selected = null;
	boolean changed = false;
	
	private float textSize = 0;
	
	View.OnClickListener listener;
	
	public SpeedDialDialog(View.OnClickListener listener){			
		this.listener = listener;
	}	
	
	/**
	 * Used when the system restores the dialog after the activity is recreated. The caller's slot
	 * and listener are lost then, so onCreate closes the dialog.
	 */
	public SpeedDialDialog(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// An instance restored through the no-argument constructor has no listener or slot, so it
		// closes at once.
		if (listener == null){
			dismiss();
		}
	}
		
	/**
	 * Replaces contactList with one entry per non-empty number and sorts the entries by score. The
	 * first number reuses the contact object, and each later number gets a copy. Each entry is
	 * scored with its number's index. For example, a contact whose numbers at indexes 0 and 2 are
	 * set yields two entries, scored 0 and 2.
	 */
	private void loadContacts(){																	
		//load contact list

		contactList = contacts.getContacts();
							
		SortableGroupList extendedList = new SortableGroupList();

		for (int i = 0; i < contactList.size(); i++){
			ItemGroup info = contactList.get(i);
			
			boolean added = false;
			
			if (info == null){
				continue;
			}
			
			String[] names = info.getNames();
			
			if (names == null || names.length <= 0){
				continue;
			}
			
			for (int j = 0; j < names.length; j++){
				if (names[j] == null || names[j].length() <= 0){
					continue;
				}
				
				ItemGroup entry;
				
				if (added){
					entry = new ItemGroup(info);
				}
				else{
					entry = info;
				}
	
				entry.setScore(j);
	
				extendedList.add(entry);
	
				added = true;
			}
		
		}

		// With zero entries or one entry, the list from ContactsCache is kept as it is.
		if (extendedList.size() > 1){
			extendedList.sortByScore();
			contactList = extendedList;
		}			
	}
	
	/**
	 * Draws the assigned-slot panel. Given a contact and no number, it takes the number from names
	 * at the contact's score, treating -1 as 0. An out-of-range index leaves the number null. A
	 * null number shows the unassigned label with a wider top margin. Otherwise it shows the photo
	 * or a default icon, the contact's label and the localized number.
	 */
	final void showEntry (Context context, ItemGroup selected, String number){						
        
        if (selected != null && number == null){
        	String[] names = selected.getNames();
        	
        	int index = selected.getScore();
        	
        	if (index == -1){        		
        		index = 0;        		
        	}
        	
        	if (names != null && index >= 0 && index < names.length){        		
        		number = names[index];
        	}
        }
		
        ImageView img =  view.findViewById(R.id.ivPerson);	            	        	        		
		TextView txtName =  view.findViewById(R.id.tvName);					
		TextView txtNum =  view.findViewById(R.id.tvNumber);	
		           
        if (number == null){        	
        	img.setVisibility(View.INVISIBLE);  
        	
        	Resources res = getResources();        	
            String unassignedString = res.getString(R.string.speed_dial_unassign);
            
        	txtName.setText(unassignedString);		
        	txtName.setVisibility(View.VISIBLE);
			txtNum.setVisibility(View.GONE);			
			
			RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) txtName.getLayoutParams(); 			
			params.setMargins(0, (int) (16*textSize), 0, 0);
			
        }
        else{        	    	            
            // When there is no contact, the number itself is shown as the name.
            String name = (selected != null) ? selected.getLabel() : number;            
            
            img.setVisibility(View.VISIBLE);  
        	txtNum.setVisibility(View.VISIBLE);	
        	
        	RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) txtName.getLayoutParams(); 			
			params.setMargins(0, (int) (2*textSize), 0, 0);
			
            Bitmap bitmap = ContactsCache.loadContactPhoto(context, selected);  
            
    		if (bitmap != null){        		        			
        		img.setImageBitmap(bitmap);
        	}
            else{
            	img.setImageResource(R.drawable.log_person);
            }            
            
            if (name == null){            	
            	txtName.setVisibility(View.GONE);
            }
            else{
            	txtName.setText(name);
            	txtName.setVisibility(View.VISIBLE);
            }
                                
            number = FormatUtils.formatPhoneNumberLocalized(context, number, false);
                        
            txtNum.setText(number);           
        }      		
	}
	
	/**
	 * Must be called before the dialog is shown, because onCreateDialog reads key and textSize.
	 */
	public void setSlot (String key, float textSize){				
		this.key = key;	
		this.textSize = textSize;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		view = inflater.inflate(R.layout.dialog_speed_dial, (ViewGroup) getActivity().findViewById(R.id.layout_root));
		builder.setView(view);
		
		Context context = view.getContext();			
		
		String speedDialNum = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE).getString("dial"+key, null);
		
		contacts = new ContactsCache(context, false);
		// Contacts must be loaded here, because the adapter built below uses contactList.
		loadContacts();
		
		builder.setTitle(getResources().getString(R.string.speed_dial_title) + "  "+ key +".");
		
		if (speedDialNum == null){
            showEntry(context, null, speedDialNum);
        }
        else{            	            
            // The match is kept in a local variable and not in the field, so the saved value stays
            // unless the user picks or clears an entry.
            ItemGroup selected = contacts.getContactByPhone(speedDialNum);

            showEntry(context, selected, speedDialNum);
        }			
		
		list = view.findViewById(R.id.lvContact);        	
    	adapter = new ContactAdapter(list.getContext(), R.layout.item_contact, contactList, 2);        	
    	list.setAdapter(adapter);		        	      	
        list.setOnItemClickListener(new SpeedDialItemClickListener(this));
        
        ImageView ivDelete = view.findViewById(R.id.ivDelete); 
        ivDelete.setOnClickListener(new SpeedDialClearListener(this));
        
        ThemeColors colors = new ThemeColors(context);
        
        View assignInfo = view.findViewById(R.id.cvAssignedInfo);
        assignInfo.setBackgroundColor(colors.getBackgroundColor());
        
        ((TextView) view.findViewById(R.id.tvName)).setTextColor(colors.getTextColor());
        ((TextView) view.findViewById(R.id.tvNumber)).setTextColor(colors.getTextColor());
        
        builder.setPositiveButton(getString(R.string.op_ok), new SpeedDialOkListener(this));		
        builder.setNegativeButton(getString(R.string.op_cancel),  new SpeedDialCancelListener(this));
					
		return builder.create();
	}    
	
}
