/*
 * Lets the user pick a port for the model chosen on the previous screen, then records and reports
 * the full device setup. initData fills the shown list from the "portList" extra. A tap appends
 * the port to the matching stored "typelist" entries, saves them as JSON, and sends a SAVE_CONFIG
 * request built from that entry. It then returns to SettingDeviceActivity, and onProcessHttpResult
 * finishes this screen on success or shows the server's message. onResume repaints the background
 * from the stored path each time.
 */
package com.cyneza.danao.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.StringUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.adapter.ChoosePartAdapter;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.base.BaseHttpResult;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.logic.CommonProcessor;
import com.cyneza.danao.model.DevPortInfo;
import com.cyneza.danao.model.LocalDevTypeInfo;
import com.cyneza.danao.utils.GlideBlurformation;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoosePartActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ll_bg;
    private Button RButton;
    private Button LButton;
    private TextView title;
    private RecyclerView recycleview;
    private ChoosePartAdapter adapter;
    private ShareUtils shareUtils;
    private int deviceId;
    /**
     * Holds the stored entry matched on the last tap; the request fields are read from it after
     * the loop.
     */
    private LocalDevTypeInfo info;

    /**
     * The adapter is bound to this list object, so the list is filled in place and not reassigned.
     */
    private ArrayList<DevPortInfo> list = new ArrayList<>();//显示的端口
    private ArrayList<DevPortInfo> portList = new ArrayList<>();//所有端口
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_choose_part);
        shareUtils = new ShareUtils(this);
        ll_bg = findViewById(R.id.ll_bg);
        RButton = findViewById(R.id.RButton);
        LButton = findViewById(R.id.LButton);
        title = findViewById(R.id.title);
        recycleview = findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChoosePartAdapter(R.layout.item_choose_brand,list);
        recycleview.setAdapter(adapter);

        title.setText("选择端口");
        LButton.setText("");
        LButton.setOnClickListener(this);

    }

    @Override
    protected void initEvents() {
        recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                //设备类型：电视_创维
                ArrayList<LocalDevTypeInfo> localList = shareUtils.getMyDeviceType("typelist");
                for(int i=0;i<localList.size();i++){
                    if(deviceId == localList.get(i).device_id){
                        // If several entries share deviceId, info ends up holding the last one,
                        // and that is the entry whose fields are sent to the server.
                        info = localList.get(i);
                        String device_type = localList.get(i).device_type;
                        // The port name extends the type built on the model screen; for example,
                        // "BrandA_Model" becomes "BrandA_Model_Port".
                        localList.get(i).device_type = device_type+"_"+list.get(position).portName;
                        localList.get(i).port_id = list.get(position).id;
                        localList.get(i).fileName = list.get(position).fileName;
                        localList.get(i).portName = list.get(position).portName;
                    }
                }
                //保存设备类型到本地
                Gson gson = new Gson();
                String typestr = gson.toJson(localList);
                shareUtils.saveData("typelist",typestr);
                //通知设备类型
                HashMap<String ,String> map =  new HashMap<>();
                // The request's device_id field carries the device's serial number, while the
                // local device_id goes out as type_id.
                map.put("device_id",DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber);
                map.put("type_id",String.valueOf(info.device_id));//设备类型，eg：智能电视，智能空调等等
                map.put("brand_id",String.valueOf(info.brand_id));//设备品牌
                map.put("series_id",String.valueOf(info.series_id));//设备型号
                map.put("port_id",String.valueOf(info.port_id));//设备端口
                // The request is handed to the base activity's processing, and its reply arrives
                // later in onProcessHttpResult, where it is recognised by the SAVE_CONFIG action
                // id.
                processHttpAction(CommonProcessor.getInstance(), FusionAction.ConfigActionType.SAVE_CONFIG,map,new TypeToken<BaseHttpResult<String>>(){});

                // ActivityUtils finishes every activity above SettingDeviceActivity and keeps that
                // one open, because the second argument is false.
                ActivityUtils.finishToActivity(SettingDeviceActivity.class,false);
            }
        });
    }

    @Override
    protected void initData() {
        if(getIntent()!=null){
            deviceId = getIntent().getIntExtra("deviceId",0);
            portList = getIntent().getParcelableArrayListExtra("portList");//获取端口列表
            // This relies on the adapter created in initViews, so it has to run after that method.
            list.addAll(portList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String bg = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;

        // An empty path uses the bundled background; otherwise the raw file is shown first and
        // then replaced by the blurred, center-cropped bitmap once Glide delivers it.
        if(StringUtils.isEmpty(bg)){
            ll_bg.setBackgroundResource(R.drawable.background);
        }else {
            RequestOptions options = new RequestOptions()
                    .optionalCenterCrop()
                    .placeholder(R.drawable.background);
            ll_bg.setBackgroundDrawable(Drawable.createFromPath(bg));
            Glide.with(this).asBitmap().load(bg).apply(options).apply(RequestOptions.bitmapTransform(new GlideBlurformation(this))).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable bd = new BitmapDrawable(resource);
                    ll_bg.setBackgroundDrawable(bd);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.LButton:
                finish();
                break;
        }
    }

    @Override
    protected void onProcessHttpResult(Request request, Response response) {
        super.onProcessHttpResult(request, response);
        // The loading dialog is dismissed for every reply, whether it succeeded or failed.
        dismissLoadingDialog();
        // A result code of 0 counts as success, and only a SAVE_CONFIG reply then finishes the
        // screen; any other code passes the returned description to show.
        if(response.getResultCode() == 0){
            int actionId = request.getActionId();
            if(FusionAction.ConfigActionType.SAVE_CONFIG == actionId){
                String str = (String) response.getResultData();
                finish();
            }
        }else{
            show(response.getResultDesc());
        }
    }
}
