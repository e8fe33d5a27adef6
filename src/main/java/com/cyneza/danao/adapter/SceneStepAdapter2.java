/*
 * Binds SceneStep rows with the same item_step layout and text as the other step adapter. It
 * forwards only plain clicks on the device, time and action views and registers no long clicks.
 */
package com.cyneza.danao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyneza.danao.R;
import com.cyneza.danao.model.SceneStep;
import com.cyneza.danao.utils.SceneUtil;

import java.util.List;

public class SceneStepAdapter2 extends BaseQuickAdapter<SceneStep, BaseViewHolder> {
    /**
     * Holds the list reference passed to the constructor. getDataList returns it as given,
     * including null.
     */
    private List<SceneStep> dataList;

    public SceneStepAdapter2(List<SceneStep> data) {
        super(R.layout.item_step, data);
        dataList = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneStep item) {
        helper.setText(R.id.tvDev, SceneUtil.getDevNameByDevType(item.getDeviceType()));
        helper.setText(R.id.tvTime, item.getDelayS() + " s后");
        helper.setText(R.id.tvAction, item.getCmdcnlable());
        helper.addOnClickListener(R.id.tvDev);
        helper.addOnClickListener(R.id.tvTime);
        helper.addOnClickListener(R.id.tvAction);
    }

    public List<SceneStep> getDataList() {
        return dataList;
    }

}
