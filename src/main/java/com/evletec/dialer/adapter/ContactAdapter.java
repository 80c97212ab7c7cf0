/*
 * Binds each contact group of a SortableGroupList to a contact row, showing its photo and label
 * and, unless the type is 1, one chosen phone number with its call count. Views found on first
 * inflation are cached in a ContactViewHolder stored as the row's tag, and recycled rows reuse
 * that holder. A call button wired to CallClickListener appears only when the list holds a single
 * contact.
 */
package com.evletec.dialer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletec.dialer.ContactsCache;
import com.evletec.dialer.FormatUtils;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.SortableGroupList;
import com.evletec.dialer_lite.R;

public class ContactAdapter extends ArrayAdapter {

    /**
     * This is the same list handed to ArrayAdapter, kept typed so getView and CallClickListener
     * can read ItemGroup entries.
     */
    SortableGroupList items;
    /**
     * This is fixed per adapter, so every recycled row was inflated through the same branch and
     * its holder fields match.
     */
    private int viewType;

    /**
     * @param type 1 hides the call number, call count and call button
     */
    public ContactAdapter(Context context, int resourceId,
                          SortableGroupList items, int type) {
        super(context, resourceId, items);
        viewType = type;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContactViewHolder holder;
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_contact, parent, false);

            holder = new ContactViewHolder(this);
            holder.personIcon = v.findViewById(R.id.ivPerson);
            holder.nameText = v.findViewById(R.id.tvName);

            if (viewType != 1) {
                holder.callIcon = v.findViewById(R.id.ivCall);
                holder.callText = v.findViewById(R.id.tvCall);
                holder.callCountText = v.findViewById(R.id.tvCallCnt);
                holder.callConnectIcon = v.findViewById(R.id.ivCallConnect);
            } else {
                // In type 1 the call fields stay null, and every later use of them is guarded by
                // viewType != 1.
                holder.callIcon = null;
                holder.callText = null;
                holder.callCountText = null;
                holder.callConnectIcon = null;

                ((ImageView) v.findViewById(R.id.ivCall)).setVisibility(View.GONE);
                ((ImageView) v.findViewById(R.id.ivCallConnect)).setVisibility(View.GONE);
            }

            v.setTag(holder);
        } else {
            holder = (ContactViewHolder) v.getTag();
        }

        ItemGroup contact = items.get(position);

        if (contact != null) {
            // The photo is looked up on every bind, and the fallback drawable replaces any photo
            // left by a recycled row.
            Bitmap photoBitmap = ContactsCache.loadContactPhoto(getContext(), contact);
            if (photoBitmap != null) {
                holder.personIcon.setImageBitmap(photoBitmap);
            } else {
                holder.personIcon.setImageResource(R.drawable.log_person);
            }

            String name = contact.getLabel();
            // A null label clears the text a recycled row may still show.
            if (name != null) {
                holder.nameText.setText(name);
            } else {
                holder.nameText.setText("");
            }

            String[] nums = contact.getNames();

            if (viewType != 1) {
                // The score picks which entry of names is shown as the number; a null array or
                // out-of-range score clears both texts.
                int used = contact.getScore();
                if (nums != null && used >= 0 && used < nums.length) {
                    // Example: with score 1 and a two-entry array, entry 1 is shown formatted for
                    // the locale, and a null entry shows an empty text.
                    name = nums[used];
                    if (name == null) {
                        name = new String();
                    } else {
                        name = FormatUtils.formatPhoneNumberLocalized(getContext(), name, false);
                    }

                    holder.callText.setText(name);

                    // The count belongs to the same chosen entry; for example, 3 hits gives "3 "
                    // followed by the edit_count string.
                    name = Integer.toString(contact.getHit(used)) + " " //$NON-NLS-1$
                            + holder.callCountText.getResources().getString(R.string.edit_count);
                    holder.callCountText.setText(name);
                } else {
                    holder.callText.setText("");
                    holder.callCountText.setText("");
                }
            }

            if (viewType != 1) {
                // The call button appears only with exactly one contact, since CallClickListener
                // always dials item 0. A new listener is set on each bind.
                if (items.size() == 1) {
                    holder.callConnectIcon.setVisibility(View.VISIBLE);
                    holder.callConnectIcon
                            .setOnClickListener(new CallClickListener(this));
                } else {
                    holder.callConnectIcon.setVisibility(View.GONE);
                }
            }

        }

        return v;
    }

}
