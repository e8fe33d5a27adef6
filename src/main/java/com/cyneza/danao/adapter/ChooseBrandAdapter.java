/*
 * Binds a list of DevBrandInfo rows to a RecyclerView, writing each item's brand field into the
 * tv_name view of the row layout passed to the constructor.
 */
package com.cyneza.danao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyneza.danao.R;
import com.cyneza.danao.model.DevBrandInfo;

import java.util.List;

public class ChooseBrandAdapter extends BaseQuickAdapter<DevBrandInfo, BaseViewHolder> {

    public ChooseBrandAdapter(int layoutResId, List<DevBrandInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DevBrandInfo item) {
        helper.setText(R.id.tv_name, item.brand);
    }
}
