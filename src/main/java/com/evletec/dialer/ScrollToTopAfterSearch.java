package com.evletec.dialer;

/**
 * Jumps to the first row; filterByNumber posts it with a delay.
 */
class ScrollToTopAfterSearch implements Runnable {
	final ContactListController controller;
	
	ScrollToTopAfterSearch(ContactListController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		controller.listView.setSelection(0);
	}
}
