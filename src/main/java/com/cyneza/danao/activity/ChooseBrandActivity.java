/*
 * Lists the brands for one device type and lets the user search the list and pick a brand.
 * initData reads the device type id and brand list from the launching intent, puts a placeholder
 * entry with id -1 at the front, and copies everything into the list that backs the adapter.
 * Pressing Enter in the search box filters the full brand list into the adapter's list. Picking a
 * real brand writes it into the saved "typelist" entries for this device type and opens
 * ChooseModelActivity with that brand's series. Picking the placeholder resets those entries,
 * saves them and sends SAVE_CONFIG; onProcessHttpResult finishes the screen once the save
 * succeeds.
 */
package com.cyneza.danao.activity;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.adapter.ChooseBrandAdapter;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.base.BaseHttpResult;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.logic.CommonProcessor;
import com.cyneza.danao.model.DevBrandInfo;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.LocalDevTypeInfo;
import com.cyneza.danao.utils.GlideBlurformation;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseBrandActivity extends BaseActivity implements View.OnClickListener{
    private Button RButton;
    private Button LButton;
    private TextView title;
    private RecyclerView recycleview;
    private ChooseBrandAdapter adapter;
    /**
     * This is the adapter's backing list, so it is only changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<DevBrandInfo> list = new ArrayList<>();
    /**
     * Holds the full, unfiltered brand set, placeholder included, and is the source that every
     * search filters.
     */
    private ArrayList<DevBrandInfo> brandList = new ArrayList<>();
    /**
     * Scratch list for search matches, cleared at the start of each search.
     */
    private ArrayList<DevBrandInfo> searchlist = new ArrayList<>();

    /**
     * Device type id from the intent, or 0 when the extra is missing; it selects which typelist
     * entries get rewritten.
     */
    private int deviceId;
    private EditText etSearch;

    private ShareUtils shareUtils;
    private LinearLayout ll_bg;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_choose_brand);
        shareUtils = new ShareUtils(this);
        ll_bg = findViewById(R.id.ll_bg);
        RButton = findViewById(R.id.RButton);
        LButton = findViewById(R.id.LButton);
        title = findViewById(R.id.title);
        etSearch = findViewById(R.id.et_company);
        // Every path returns false, so the key event is never consumed and other key handling
        // still runs.
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                switch (keyCode) {
                    //回车键
                    case KeyEvent.KEYCODE_ENTER:
                        // Only the key-down half of an Enter press runs the search, so one press
                        // filters the list once and not twice.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            //隐藏软键盘
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            searchlist.clear();
                            String tradeNames = etSearch.getText().toString().trim();
                            // An empty or whitespace-only query restores the full list,
                            // placeholder included.
                            if( StringUtils.isEmpty(tradeNames)) {
                                list.clear();
                                list.addAll(brandList);
                                adapter.notifyDataSetChanged();
                            } else {
                                list.clear();
                                list.addAll(brandList);

                                // Matching is a case-insensitive substring test: with the query
                                // "so", brands "Sony" and "SONOS" both match because both sides
                                // are lowercased first.
                                for (int i = 0; i < list.size(); i++) {
                                    if(list.get(i).brand.toLowerCase().contains(tradeNames.toLowerCase()))
                                        searchlist.add(list.get(i));
                                }
                                // The matches are copied back into the backing list in place, so
                                // the adapter shows only them.
                                list.clear();
                                list.addAll(searchlist);
                                adapter.notifyDataSetChanged();

                            }
                        }

                        return false;
                    default:
                        break;
                }
                return false;
            }
        });

        recycleview = findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same list instance that the search and initData later change in
        // place.
        adapter = new ChooseBrandAdapter(R.layout.item_choose_brand,list);
        recycleview.setAdapter(adapter);
        title.setText("品牌选择");

        LButton.setText("");

        LButton.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Id -1 marks the placeholder row added in initData. The matching typelist entries
                // are reset to unselected values and saved, and action 4005 is sent for this
                // device type with empty brand, series and port.
                if (-1 == list.get(position).id) {
                    ArrayList<LocalDevTypeInfo> typeArrayListinfo = shareUtils.getMyDeviceType("typelist");
                    for (int i = 0; i < typeArrayListinfo.size(); i++) {
                        if (deviceId == typeArrayListinfo.get(i).device_id) {
                            typeArrayListinfo.get(i).device_type = "请选择";
                            typeArrayListinfo.get(i).device = "";
                            typeArrayListinfo.get(i).brand = "";
                            typeArrayListinfo.get(i).brand_id = -1;
                            typeArrayListinfo.get(i).port_id = -1;
                            typeArrayListinfo.get(i).series_id = -1;
                            typeArrayListinfo.get(i).portName = "";
                            typeArrayListinfo.get(i).fileName = null;
                        }
                    }

                    // The whole typelist is serialized again, so entries for other device types
                    // are saved back unchanged.
                    Gson gson = new Gson();
                    String json = gson.toJson(typeArrayListinfo);
                    shareUtils.saveData("typelist", json);
                    HashMap params = new HashMap();
                    // The stored device info's serial number is sent as device_id, so device info
                    // must already be held in DeviceInfoPreferences when this runs.
                    params.put("device_id", DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber);
                    params.put("type_id", String.valueOf(deviceId));
                    params.put("brand_id", "");
                    params.put("series_id", "");
                    params.put("port_id", "");
                    processHttpAction(CommonProcessor.getInstance(), FusionAction.ConfigActionType.SAVE_CONFIG, params, new TypeToken<BaseHttpResult<String>>() {
                    });

                    finish();
                } else {
                    // For a real brand, every typelist entry for this device type gets the brand's
                    // name as both device_type and brand, plus the brand id; the list is then
                    // saved and the model screen is opened with the brand's Series list.
                    ArrayList<LocalDevTypeInfo> typeArrayListinfo = shareUtils.getMyDeviceType("typelist");
                    for (int i = 0; i < typeArrayListinfo.size(); i++) {
                        if (deviceId == typeArrayListinfo.get(i).device_id) {
                            typeArrayListinfo.get(i).device_type = list.get(position).brand;
                            typeArrayListinfo.get(i).brand_id = list.get(position).id;
                            typeArrayListinfo.get(i).brand = list.get(position).brand;
                        }
                    }

                    Gson gson = new Gson();
                    String json = gson.toJson(typeArrayListinfo);
                    shareUtils.saveData("typelist", json);
                    Intent intent = new Intent(ChooseBrandActivity.this,ChooseModelActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("deviceId",deviceId);
                    intent.putParcelableArrayListExtra("seriesList",list.get(position).Series);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        if(getIntent()!=null) {
            deviceId = getIntent().getIntExtra("deviceId", 0);
            brandList = getIntent().getParcelableArrayListExtra("brandList");
            DevBrandInfo devBrandInfo = new DevBrandInfo();
            devBrandInfo.id = -1;
            devBrandInfo.brand = "请选择";
            // The placeholder is inserted into brandList itself, at index 0, so restoring the full
            // list during a search also puts it first.
            brandList.add(0, devBrandInfo);
            list.addAll(brandList);
            adapter.notifyDataSetChanged();





        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceInformation deviceInformation = DeviceInfoPreferences.getInstance().getDeviceInfo();

        // The background follows the same rule as in initData-time layout: the bundled image for
        // an empty path, or else the file shown at once and then swapped for a blurred copy by
        // Glide.
        String bg_path = deviceInformation.bg_path;
        if (StringUtils.isEmpty(bg_path)) {
            ll_bg.setBackgroundResource(R.drawable.background);
        } else {
            RequestOptions options = new RequestOptions()
                    .optionalCenterCrop()
                    .placeholder(R.drawable.background);
            ll_bg.setBackgroundDrawable(Drawable.createFromPath(bg_path));
            Glide.with(this)
                    .asBitmap()
                    .load(bg_path)
                    .apply(options)
                    .apply(RequestOptions.bitmapTransform(new GlideBlurformation(ChooseBrandActivity.this)))
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            BitmapDrawable bitmapDrawable =  new BitmapDrawable(resource);
                            ll_bg.setBackgroundDrawable(bitmapDrawable);
                        }
                    });
        }

    }

    @Override
    protected void onProcessHttpResult(Request request, Response response) {
        super.onProcessHttpResult(request, response);
        dismissLoadingDialog();
        if(response.getResultCode() == 0){
            // The check uses the request's action id, so any successful SAVE_CONFIG reply closes
            // the screen.
            if (FusionAction.ConfigActionType.SAVE_CONFIG == request.getActionId()){
                String deviceInfo = (String)response.getResultData();

                finish();
            }

        }else{
            // On a failed result code, the response's description is shown to the user.
            show(response.getResultDesc());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            finish();
        }

    }

}
