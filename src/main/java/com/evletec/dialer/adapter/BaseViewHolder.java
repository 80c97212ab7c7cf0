/*
 * Base holder for detail rows: keeps the inner row layout, in a field that hides the framework's
 * itemView, and the last bound position.
 */
package com.evletec.dialer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evletec.dialer_lite.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    View itemView;        // 전체 아이템
    int position = -1;

    public BaseViewHolder(View iv, int viewType) {
        super(iv);
        this.itemView = iv.findViewById(R.id.layoutLogListItem);
    }
}
