/*
 * Dials a number when a contact row is long-pressed, using the item's score as an index into its
 * numbers.
 */
package com.evletec.dialer;

import android.view.View;
import android.widget.AdapterView;

import com.evletec.dialer.model.ItemGroup;

class ContactItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactListController controller;
	
	ContactItemLongClickListener(ContactListController controller) {
		this.controller = controller;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean ret = false;
		ItemGroup item = (ItemGroup)parent.getAdapter().getItem(position);
		// filterByNumber sets the score to the index of the matching number, so the long press
		// dials the number that matched.
		int order = item.getScore();
		String[] nums = item.getNames();
		
		// An empty array or a score at or past its end dials nothing and returns false, leaving
		// the long press unconsumed.
		if(nums != null && nums.length>0 && order<nums.length) {
			int callOrder = (order<0) ? 0 : order;	// in case -1 score
			String number = nums[callOrder];
			CallRecUtils.callNumber(view.getContext(), number);
			
			ret = true;
		}
		
		return ret;
	}
}
