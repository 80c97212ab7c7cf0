/*
 * Copies the number and index from the owner's user key dialog onto the matching dial key, saves
 * it when the index is a user key, then redraws.
 */
package com.evletec.dialer;

import android.view.View;

/**
 * Update the label on the selected button.
 * 
 */
class KeyLabelClickListener implements View.OnClickListener {
  final DialKeysView owner;

  KeyLabelClickListener(DialKeysView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    if (owner.userKeyDialog != null) {
      String text = owner.userKeyDialog.getNumber();
      int index = owner.userKeyDialog.getCode();
      // A null or empty number becomes "new", so the key never shows a blank label.
      if (text == null || text.length() <= 0) {
        text = "new";
      }
      // An out-of-range index leaves every label unchanged.
      if (index >= 0 && index < owner.buttons.size()) {
        DialKey k = (DialKey) owner.buttons.get(index);
        k.setLabel(text);
        // Only the two user key indexes are saved; other keys change in memory only.
        if (index == owner.userKey1Index) {
          owner.userKey1Text = text;
          owner.saveUserKey1();
        } else if (index == owner.userKey2Index) {
          owner.userKey2Text = text;
          owner.saveUserKey2();
        }

        owner.invalidate();
      }
    }
  }
}
