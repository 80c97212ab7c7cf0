/*
 * Builds the action rows shown for one contact and renders each as an icon, a label and a type
 * caption. setContactItems fills the items list with IndexedItem entries whose index code picks
 * the action and whose value carries an id, number or address. getView turns that code back into
 * an icon and strings. setContactItems rebuilds the list from scratch and does not call
 * notifyDataSetChanged, so a bound list shows the new rows only once it is notified.
 */
package com.evletec.dialer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletec.dialer.ContactsCache;
import com.evletec.dialer.FormatUtils;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

import java.util.ArrayList;

public class ContactActionAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList items;
	
	public ContactActionAdapter(Context context) {
		this.context = context;
		items = new ArrayList();	
	}
	
	/**
	 * Row order: one contact row (code 4, edit, when the contact has an id of 0 or more and a
	 * label; otherwise code 3, register, with the log entry's number), then a detail row (6) and
	 * one call row (0) per getName value, then one SMS row (1) per value, then one email row (2)
	 * per address. Example: a labelled contact with two values and one email gives 7 rows. A null
	 * contact leaves the list empty.
	 */
	public void setContactItems(ItemGroup contact, LogEntry logEntry) {
		items.clear();
		
		if (contact != null) {
			// Emails are fetched up front; a null result adds no email rows.
			String emails[] = ContactsCache.getContactEmails(context, contact);
			IndexedItem indexedItem;
			
			if (contact.getId() >= 0 && contact.getLabel() != null) {
				indexedItem = new IndexedItem(this, 4, contact.getId());
				items.add(indexedItem);
			} else if (logEntry != null) {
				indexedItem = new IndexedItem(this, 3, logEntry.getNumber());
				items.add(indexedItem);
			}

			if (contact.getNameCount() > 0) {
				indexedItem = new IndexedItem(this, 6, contact.getId());
				items.add(indexedItem);

				for (int i = 0; i < contact.getNameCount(); i++) {
					indexedItem = new IndexedItem(this, 0, contact.getName(i));
					items.add(indexedItem);
				}
			}
			
			if (contact.getNameCount() > 0) {
				for (int i = 0; i < contact.getNameCount(); i++) {
					indexedItem = new IndexedItem(this, 1, contact.getName(i));
					items.add(indexedItem);
				}
			}
			
			if (emails != null) {
				for (int i = 0; i < emails.length; i++) {
					indexedItem = new IndexedItem(this, 2, emails[i]);
					items.add(indexedItem);
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflate only when no recycled row is offered; a recycled row already holds the three
		// views looked up below.
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.item_cn_bar, parent, false);
		}
		
		ImageView iconView = view.findViewById(R.id.ivIcon);
		TextView nameView = view.findViewById(R.id.tvName);
		TextView typeView = view.findViewById(R.id.tvType);

		IndexedItem item = (IndexedItem) items.get(position);
		
		if (item != null) {
			String typeName = null;
			// Codes 3 and 4 share the contacts icon and caption, 5 and 6 the call-log caption, and
			// 0, 1 and 2 show the value itself; any other code, or a null item, leaves the views
			// as they were.
			if ((item.index == 3) || (item.index == 4)) {
				if (item.index == 4) {
					typeName = this.context.getResources().getString(R.string.cn_bt_edit);
				} else {
					typeName = this.context.getResources().getString(R.string.cn_bt_reg);
				}
				iconView.setImageResource(R.drawable.cn_contacts);
				if (typeName != null) nameView.setText(typeName);
				typeView.setText(typeView.getResources().getString(R.string.cn_contacts));
			} else if ((item.index == 6) || (item.index == 5)) {
				if (item.index == 5) {
					typeName = this.context.getResources().getString(R.string.cn_bt_del);
					iconView.setImageResource(R.drawable.cn_cut);
				} else {
					typeName = this.context.getResources().getString(R.string.cn_bt_detail);
					iconView.setImageResource(R.drawable.cn_detail);
				}
				if (typeName != null) nameView.setText(typeName);
				typeView.setText(typeView.getResources().getString(R.string.cn_call_log));
			} else if (item.index == 0) {
				String phone = (String) item.value;
				iconView.setImageResource(R.drawable.cn_call);
				// Call and SMS values are formatted as localized phone numbers; an empty value
				// leaves the name text untouched.
				if (phone != null && !phone.isEmpty()) {
					String formattedPhone = FormatUtils.formatPhoneNumberLocalized(this.context, phone, false);
					nameView.setText(formattedPhone);
				}
				typeView.setText(typeView.getResources().getString(R.string.cn_phone));
			} else if (item.index == 1) {
				String phone = (String) item.value;
				iconView.setImageResource(R.drawable.cn_sms);
				if (phone != null && !phone.isEmpty()) {
					String formattedPhone = FormatUtils.formatPhoneNumberLocalized(this.context, phone, false);
					nameView.setText(formattedPhone);
				}
				typeView.setText(typeView.getResources().getString(R.string.cn_sms));
			} else if (item.index == 2) {
				String email = (String) item.value;
				iconView.setImageResource(R.drawable.cn_email);
				if (email != null && !email.isEmpty()) {
					nameView.setText(email);
				}
				typeView.setText(typeView.getResources().getString(R.string.cn_email));
			}
		}
		
		return view;
	}
}
