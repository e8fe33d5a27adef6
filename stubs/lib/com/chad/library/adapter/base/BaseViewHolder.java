// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseViewHolder: text setting and child click
// registration for a BaseQuickAdapter row.
package com.chad.library.adapter.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        ((TextView) itemView.findViewById(viewId)).setText(value);
        return this;
    }

    public BaseViewHolder addOnClickListener(int viewId) {
        itemView.findViewById(viewId).setOnClickListener(v -> {
            // Passes the raw adapter position; the library's BaseViewHolder subtracts the
            // adapter's header count first, here and for long clicks.
            int position = getAdapterPosition();
            if (adapter.mOnItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
                adapter.mOnItemChildClickListener.onItemChildClick(adapter, v, position);
            }
        });
        return this;
    }

    public BaseViewHolder addOnLongClickListener(int viewId) {
        itemView.findViewById(viewId).setOnLongClickListener(v -> {
            int position = getAdapterPosition();
            return adapter.mOnItemChildLongClickListener != null && position != RecyclerView.NO_POSITION
                    && adapter.mOnItemChildLongClickListener.onItemChildLongClick(adapter, v, position);
        });
        return this;
    }
}
