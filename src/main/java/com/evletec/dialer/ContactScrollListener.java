/*
 * Keeps the label and helper panel in step with scrolling. A touch scroll reports false to the
 * callback, hides the call helper and, in mode 1, shows and refreshes the section label. Later
 * scroll steps refresh the label only while it is visible.
 */
package com.evletec.dialer;

import android.view.View;
import android.widget.AbsListView;

// scroll listener
class ContactScrollListener implements android.widget.AbsListView.OnScrollListener {
	final ContactListController controller;
	
	ContactScrollListener(ContactListController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(controller.mode == 1) {
			// labelView exists only in mode 1, hence the mode check first.
			if(visibleItemCount>0 && controller.labelView.getVisibility() == View.VISIBLE) {
				controller.updateLabel();
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_TOUCH_SCROLL && controller.callback != null) {
			controller.callback.onFlagChanged(false);
		}
		if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			controller.callHelper.hide();
			if(controller.mode == 1) {
				if(controller.labelView.getVisibility() != View.VISIBLE) {
					controller.labelView.setVisibility(View.VISIBLE);
				}
				controller.updateLabel();
			}
		}
	}
}
