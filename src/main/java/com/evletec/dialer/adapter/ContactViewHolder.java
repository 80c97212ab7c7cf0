/*
 * Caches the views of one contact row and is stored in the row's tag. The four call fields stay
 * null when the adapter's type is 1.
 */
package com.evletec.dialer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ContactViewHolder {
    final ContactAdapter adapter;
    ImageView personIcon;
    TextView nameText;
    ImageView callIcon;
    TextView callText;
    TextView callCountText;
    ImageView callConnectIcon;

    ContactViewHolder(ContactAdapter adapter) {
        this.adapter = adapter;
    }
}
