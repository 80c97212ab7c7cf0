/*
 * Dials the number of the first contact in the adapter's list when the call button is tapped. That
 * contact's score picks which entry of its names array is dialed, and ContactAdapter shows the
 * button only when the list holds exactly one item.
 */
package com.evletec.dialer.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evletec.dialer.model.ItemGroup;

class CallClickListener implements View.OnClickListener {
    final ContactAdapter adapter;

    CallClickListener(ContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ItemGroup src = adapter.items.get(0);
        if (src != null) {
            int id = src.getScore();
            String[] names = src.getNames();
            // A null names array or a score outside 0 to length-1 makes the tap do nothing.
            if (names != null && id >= 0 && id < names.length) {
                Intent intent = new Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:" + names[id])); //$NON-NLS-1$
                view.getContext().startActivity(intent);
            }
        }
    }
}
