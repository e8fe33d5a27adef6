/*
 * Renders SceneInfo items with the item_scene layout, labelling the button with the mode name.
 * Both clicks and long clicks on the button are forwarded to the adapter's child listeners.
 */
package com.cyneza.danao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyneza.danao.R;
import com.cyneza.danao.model.SceneInfo;

import java.util.List;

public class SceneAdapter extends BaseQuickAdapter<SceneInfo, BaseViewHolder> {
    public SceneAdapter(List<SceneInfo> data) {
        super(R.layout.item_scene,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, SceneInfo item) {
        helper.setText(R.id.btnScene,item.getMode_name());
        helper.addOnClickListener(R.id.btnScene);
        helper.addOnLongClickListener(R.id.btnScene);
    }

}
