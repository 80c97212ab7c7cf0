/*
 * Keeps the floating label in step with the plain log list. A drag hides the action panel and
 * shows the label. While the label is visible, each scroll moves it through updateLabelPosition.
 */
package com.evletec.dialer.log;

import android.view.View;
import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    final LogListFragment fragment;

    ListScrollListener(LogListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // visible is 0 while the list has no laid-out rows, and then there is nothing to position
        // the label against.
        if (visible > 0) {
            if (fragment.labelLayout.getVisibility() == View.VISIBLE) {
                fragment.updateLabelPosition();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            fragment.actionHelper.hide();
            if (fragment.labelLayout.getVisibility() != View.VISIBLE) {
                fragment.labelLayout.setVisibility(View.VISIBLE);
            }
            fragment.updateLabelPosition();
        }
    }
}
