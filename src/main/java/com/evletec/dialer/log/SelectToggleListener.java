/*
 * After an item's selection toggles, it adds the item to or removes it from the host's selection
 * list. It then sets select mode 1 and updates the action bar when anything is selected, or goes
 * back to mode 0 when nothing is.
 */
package com.evletec.dialer.log;

import android.view.View;

import com.evletec.dialer.model.AppInfo;

class SelectToggleListener implements View.OnClickListener {

	final CallRecFragment host;

	SelectToggleListener(CallRecFragment fragment) { host = fragment; }

	@Override
	public void onClick(View v) {
		// 현재 아이템의 선택 상태에 따라 선택 목록에 추가하거나 삭제함
		AppInfo item = host.adapter.getSelectedItem();
		
		if(item.isSelected()) {
			host.selectedItems.add(item);
		} else {
			host.selectedItems.remove(item);
		}
		
		if(host.selectedItems.size() > 0) {
			// allSelected is recomputed from the host so the select-all state follows manual
			// toggles.
			host.allSelected = host.isAllSelected();
			if(host.selectMode == 0) 
				host.setSelectMode(1);
			host.updateActionBar();
		} else {
			host.allSelected = false;
			host.setSelectMode(0);
		}	
	}
}
