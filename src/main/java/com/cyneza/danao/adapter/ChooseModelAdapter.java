/*
 * Binds a list of DevModelInfo rows to a RecyclerView, writing each item's device field into the
 * tv_name view of whatever row layout the caller supplies.
 */
package com.cyneza.danao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyneza.danao.R;
import com.cyneza.danao.model.DevModelInfo;

import java.util.List;

public class ChooseModelAdapter extends BaseQuickAdapter<DevModelInfo, BaseViewHolder> {

    public ChooseModelAdapter(int layoutResId, List<DevModelInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DevModelInfo item) {
        helper.setText(R.id.tv_name, item.device);
    }
}
