/*
 * Opens the detail panel for a tapped contact row. It first reports false to the controller's
 * callback when one is set, then hands the row's ItemGroup to callHelper.showItem.
 */
package com.evletec.dialer;

import android.view.View;
import android.widget.AdapterView;

import com.evletec.dialer.model.ItemGroup;

// item click listener
class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ContactListController controller;
	
	ContactItemClickListener(ContactListController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemGroup item = (ItemGroup)parent.getAdapter().getItem(position);
		if(controller.callback != null) {
			controller.callback.onFlagChanged(false);
		}
		controller.callHelper.showItem(item, null);
	}
}
