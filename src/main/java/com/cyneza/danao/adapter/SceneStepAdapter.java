/*
 * Shows each SceneStep as one row: the device name that SceneUtil resolves from the step's device
 * type, the delay in seconds and the command label.
 */
package com.cyneza.danao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyneza.danao.R;
import com.cyneza.danao.model.SceneStep;
import com.cyneza.danao.utils.SceneUtil;

import java.util.List;

public class SceneStepAdapter extends BaseQuickAdapter<SceneStep, BaseViewHolder> {
    public SceneStepAdapter(List<SceneStep> data) {
        super(R.layout.item_step, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneStep item) {
        helper.setText(R.id.tvDev, SceneUtil.getDevNameByDevType(item.getDeviceType()));
        helper.setText(R.id.tvTime, item.getDelayS() + " s后");
        helper.setText(R.id.tvAction, item.getCmdcnlable());
        helper.addOnClickListener(R.id.tvDev);
        helper.addOnClickListener(R.id.tvTime);
        helper.addOnClickListener(R.id.tvAction);
        // Long clicks are registered on the row container and on each of the three text views, so
        // a long press anywhere in the row reaches the child long-click listener. The text views
        // also forward plain clicks.
        helper.addOnLongClickListener(R.id.clItem);
        helper.addOnLongClickListener(R.id.tvDev);
        helper.addOnLongClickListener(R.id.tvTime);
        helper.addOnLongClickListener(R.id.tvAction);

    }

}
