/*
 * Lists DeviceInfo rows, showing each device's name and a type label. When a saved type entry with
 * a positive port has the device's id, the label joins that entry's brand, device and port name
 * with ">". The saved entries are read from ShareUtils under the "typelist" key for every row
 * bound.
 */
package com.cyneza.danao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyneza.danao.R;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.model.DeviceInfo;
import com.cyneza.danao.model.LocalDevTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {
    public static final String TAG = "DeviceAdapter";

    public DeviceAdapter(int layoutResId, List<DeviceInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        // This runs on each bind, so entries saved under this key appear the next time a row is
        // redrawn.
        ArrayList<LocalDevTypeInfo> localDevTypeInfos = new ShareUtils(mContext).getMyDeviceType("typelist");
        helper.setText(R.id.tv_device_name, item.name);
        // A recycled row keeps its old text, so a device with no saved entry shows the prompt.
        helper.setText(R.id.tv_device_type, "请选择");
        for (int i = 0; i < localDevTypeInfos.size(); i++) {
            if (item.id == localDevTypeInfos.get(i).device_id) {
                // Only an entry with a positive port_id fills the label; port_id 0 keeps the
                // prompt. If several entries share the device id, the last one in the list
                // decides.
                if (localDevTypeInfos.get(i).port_id > 0) {
                    helper.setText(R.id.tv_device_type, localDevTypeInfos.get(i).brand + ">" + localDevTypeInfos.get(i).device + ">" + localDevTypeInfos.get(i).portName);
                } else {
                    helper.setText(R.id.tv_device_type, "请选择");
                }
            }
        }
    }
}
