/*
 * Shows a list of ModelInfo entries in a popup, one text row per entry showing its value field,
 * and hands row taps to the listener the caller passes in. The constructor keeps the inflater and
 * the caller's list reference. It then calls init, which inflates the popup layout, sizes it to
 * its content, makes it focusable and attaches the inner adapter and the listener to its ListView.
 * The adapter reads that same list on every call, so the list's size and entries at draw time
 * decide what appears.
 */
package com.cyneza.danao.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyneza.danao.R;
import com.cyneza.danao.model.ModelInfo;

import java.util.List;

/**
 * PopupWindow的具体实现类
 */
public class SpinerPopWindow extends PopupWindow {

    private LayoutInflater inflater;
    private ListView mListView;
    private List<ModelInfo> list;
    private MyAdapter mAdapter;

    public SpinerPopWindow(Context context, List<ModelInfo> list,
                           AdapterView.OnItemClickListener clickListener) {
        super(context);

        inflater = LayoutInflater.from(context);
        this.list = list;
        // init uses both the inflater and the list, so both must be assigned before this call.
        init(clickListener);
    }

    private void init(AdapterView.OnItemClickListener clickListener) {
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A fully transparent background drawable, so only the inflated layout's own look shows
        // around the list.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        mListView = view.findViewById(R.id.listview);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(clickListener);

    }

    private class ViewHolder {
        private TextView tvName;
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so the item at position 3 has id 3.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when the ListView has none to recycle. Its TextView is
            // cached in a ViewHolder tag, so reused rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.spiner_item_layout, null);
                viewHolder.tvName = convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvName.setText(list.get(position).value);
            return convertView;
        }
    }
}
