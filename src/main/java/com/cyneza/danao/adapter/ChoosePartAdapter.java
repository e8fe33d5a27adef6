/*
 * Binds DevPortInfo rows to a RecyclerView, putting each item's portName into the tv_name view of
 * the row layout given to the constructor.
 */
package com.cyneza.danao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyneza.danao.R;
import com.cyneza.danao.model.DevPortInfo;

import java.util.List;

public class ChoosePartAdapter extends BaseQuickAdapter<DevPortInfo, BaseViewHolder> {

    public ChoosePartAdapter(int layoutResId, List<DevPortInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DevPortInfo item) {
        helper.setText(R.id.tv_name, item.portName);
    }
}
