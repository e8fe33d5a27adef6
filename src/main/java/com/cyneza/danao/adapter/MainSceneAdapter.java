/*
 * Shows each SceneInfo as a button in the item_scene_main layout, labelled with its mode name.
 * Button clicks are forwarded to the adapter's child-click listener so the host can react per
 * scene.
 */
package com.cyneza.danao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyneza.danao.R;
import com.cyneza.danao.model.SceneInfo;

import java.util.List;

public class MainSceneAdapter extends BaseQuickAdapter<SceneInfo, BaseViewHolder> {
    public MainSceneAdapter(List<SceneInfo> data) {
        super(R.layout.item_scene_main, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneInfo item) {
        helper.setText(R.id.btnScene, item.getMode_name());
        helper.addOnClickListener(R.id.btnScene);
    }

}
