package com.evletec.dialer;

import android.view.View;

/**
 * Close button click listener for {@link DetailActivity}.
 * 
 */
class DetailCloseListener implements View.OnClickListener {
  final DetailActivity owner;

  DetailCloseListener(DetailActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // The close button only finishes the owning activity.
    owner.finish();
  }
}
