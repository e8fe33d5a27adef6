/*
 * Lets the user pick a device model from a list passed in by the caller, filter it by a typed
 * keyword, and record the choice locally before moving on to port selection. initData copies the
 * intent's "seriesList" into modelList and into the shown list, and the Enter key rebuilds the
 * shown list from modelList on each search. A tap rewrites the stored "typelist" entries whose
 * device_id equals deviceId, saves them back as JSON, and opens ChoosePartActivity with the same
 * deviceId and the chosen model's ports. onResume repaints the background from the stored path
 * each time the screen returns.
 */
package com.cyneza.danao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.raltero.framework.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.cyneza.danao.R;
import com.cyneza.danao.adapter.ChooseModelAdapter;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.model.DevModelInfo;
import com.cyneza.danao.model.LocalDevTypeInfo;
import com.cyneza.danao.utils.GlideBlurformation;

import java.util.ArrayList;

public class ChooseModelActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_bg;
    private Button RButton;
    private Button LButton;
    private TextView title;
    private RecyclerView recycleview;
    private ChooseModelAdapter adapter;
    private ShareUtils shareUtils;
    private int deviceId;
    private EditText et_search;

    /**
     * The adapter is built around this exact list object, so every update clears and refills it in
     * place and then calls notifyDataSetChanged, rather than assigning a new list.
     */
    private ArrayList<DevModelInfo> list = new ArrayList<>();//显示的型号
    private ArrayList<DevModelInfo> modelList = new ArrayList<>();//所有型号
    private ArrayList<DevModelInfo> searchlist = new ArrayList<>();//搜索结果
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_choose_model);
        shareUtils = new ShareUtils(this);
        ll_bg = findViewById(R.id.ll_bg);
        RButton = findViewById(R.id.RButton);
        LButton = findViewById(R.id.LButton);
        title = findViewById(R.id.title);
        et_search = findViewById(R.id.et_company);
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER: //判断回车键
                        // Only the key-down half of an Enter press runs the search, so one press
                        // does not filter twice.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            //关闭软键盘
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(ChooseModelActivity.this.getCurrentFocus().getWindowToken()
                                    , InputMethodManager.HIDE_NOT_ALWAYS);
                            // searchlist is emptied before each search so that matches from an
                            // earlier query do not carry over.
                            searchlist.clear();
                            //搜索
                            String key = et_search.getText().toString().trim();
                            if(StringUtils.isEmpty(key)){//搜索框为空，显示全部型号
                                list.clear();
                                list.addAll(modelList);
                                adapter.notifyDataSetChanged();
                            }else {//搜索框不为空
                                // The shown list is reset from modelList first, so each search
                                // filters the full set of models rather than the result of the
                                // previous search.
                                list.clear();
                                list.addAll(modelList);
                                for(int i=0;i<list.size();i++){
                                    // Matching is a case-insensitive substring test of the trimmed
                                    // key against the model name; for example, the key "ab"
                                    // matches a device named "XAB-1" but not one named "A-B".
                                    if(list.get(i).device.toLowerCase().contains(key.toLowerCase())){
                                        searchlist.add(list.get(i));
                                    }
                                }
                                list.clear();
                                list.addAll(searchlist);//把搜索到的结果放在list里
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
                // Returning false leaves the key event unconsumed, so the text field still gets
                // its normal handling of the key.
                return false;
            }
        });
        recycleview = findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChooseModelAdapter(R.layout.item_choose_brand,list);
        recycleview.setAdapter(adapter);

        title.setText("选择型号");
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
                // Every stored entry whose device_id equals deviceId is updated, not just the
                // first one, and the whole list is then written back under "typelist".
                for(int i=0;i<localList.size();i++){
                    if(deviceId == localList.get(i).device_id){
                        String brand = localList.get(i).brand;
                        // position indexes list, the filtered view on screen, not modelList. The
                        // model name follows the stored brand, e.g. "BrandA" becomes
                        // "BrandA_Model", so picking again from this screen replaces the model.
                        localList.get(i).device_type = brand+"_"+list.get(position).device;
                        // The id and the name both come from the same tapped row, so the stored
                        // series_id and device always describe one model.
                        localList.get(i).series_id = list.get(position).id;
                        localList.get(i).device = list.get(position).device;
                    }
                }
                //保存设备类型到本地
                Gson gson = new Gson();
                String typestr = gson.toJson(localList);
                shareUtils.saveData("typelist",typestr);
                Intent intent = new Intent(ChooseModelActivity.this,ChoosePartActivity.class);
                Bundle b = new Bundle();
                intent.putExtra("deviceId", deviceId);
                // ChoosePartActivity reads these ports back from the "portList" extra, and
                // deviceId is passed along so that it can find the same stored entry.
                intent.putParcelableArrayListExtra("portList", list.get(position).DevicePort);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        if(getIntent()!=null){
            // If the extra is missing, deviceId becomes 0, which then matches only stored entries
            // whose device_id is 0.
            deviceId = getIntent().getIntExtra("deviceId",0);
            modelList = getIntent().getParcelableArrayListExtra("seriesList");//获取型号列表
            // This uses the adapter created in initViews, so it has to run after that method.
            list.addAll(modelList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String bg = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;

            // An empty path falls back to the bundled background; otherwise the file at that path
            // is decoded and shown at once, and is later replaced by its blurred version.
            if(StringUtils.isEmpty(bg)){
                ll_bg.setBackgroundResource(R.drawable.background);
            }else {
                RequestOptions options = new RequestOptions()
                        .optionalCenterCrop()
                        .placeholder(R.drawable.background);
                ll_bg.setBackgroundDrawable(Drawable.createFromPath(bg));
                // Glide loads the same file as a center-cropped, blurred bitmap and swaps it in as
                // the background when it is ready. Because this runs in onResume, a changed path
                // is picked up whenever the screen comes back.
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
            // Only the left title button is handled; it closes this screen and returns to the
            // previous one.
            case R.id.LButton:
                finish();
                break;
        }
    }
}
