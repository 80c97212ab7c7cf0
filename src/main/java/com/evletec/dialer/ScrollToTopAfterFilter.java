package com.evletec.dialer;

/**
 * Jumps to the first row; filterByName and filterByNumber post it with a delay.
 */
class ScrollToTopAfterFilter implements Runnable {
	final ContactListController controller;
	
	ScrollToTopAfterFilter(ContactListController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		controller.listView.setSelection(0);
	}
}
