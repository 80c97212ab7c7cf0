package com.evletec.dialer;

import android.view.View;

/**
 * Reload the key labels and redraw the view.
 * 
 */
class KeyResetClickListener implements View.OnClickListener {
  final DialKeysView owner;

  KeyResetClickListener(DialKeysView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // The labels are reloaded before redrawing so that the view shows them.
    owner.loadSpeedDialLabels();
    owner.invalidate();
  }
}
