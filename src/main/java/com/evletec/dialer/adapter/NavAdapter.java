/*
 * Adapts a caller-supplied list of DrawerItem entries to drawer rows showing an icon, a title and
 * an optional counter. The list is held by reference, not copied, so later changes to it show on
 * the next bind. Item ids are the row positions.
 */
package com.evletec.dialer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletec.dialer.ThemeColors;
import com.evletec.dialer.model.DrawerItem;
import com.evletec.dialer_lite.R;

import java.util.ArrayList;

public class NavAdapter extends BaseAdapter {
	ThemeColors themeHelper = null;
	private ArrayList items;
	
	public NavAdapter(ArrayList items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.item_nv_list, parent, false);
			// One ThemeColors is created on the first inflation and reused; counter colors are
			// applied only to newly inflated rows, since recycled ones already carry them.
			if (themeHelper == null) {
				themeHelper = new ThemeColors(view.getContext());
			}
			themeHelper.applyCounterTextColors(view);
		}
		
		ImageView iconView = view.findViewById(R.id.ivIcon);
		TextView titleView = view.findViewById(R.id.tvTitle);
		TextView counterView = view.findViewById(R.id.tvCounter);
		
		iconView.setImageResource(((DrawerItem) items.get(position)).getIconRes());
		titleView.setText(((DrawerItem) items.get(position)).getTitle());
		// Rows without a counter hide it with GONE so it takes no space, which also clears a
		// counter shown earlier on a recycled row.
		if (((DrawerItem) items.get(position)).hasCounter()) {
			counterView.setText(((DrawerItem) items.get(position)).getCounter());
			counterView.setVisibility(View.VISIBLE);
		} else {
			counterView.setVisibility(View.GONE);
		}
		
		return view;
	}
}
