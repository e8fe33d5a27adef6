/*
 * Shows and edits the company name stored with the device info. onResume repaints the background
 * from the stored path and fills the text field from the stored DeviceInformation, so the field
 * shows the saved value each time the screen returns. The right title button, relabelled as a save
 * button, stores the trimmed text through DeviceInfoPreferences and closes the screen. The left
 * button closes the screen without saving.
 */
package com.cyneza.danao.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raltero.framework.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyneza.danao.R;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.utils.GlideBlurformation;

public class CompanyActivity extends BaseActivity implements View.OnClickListener{


    private LinearLayout ll_bg;
    private Button RButton;
    private Button LButton;
    private TextView title;
    private EditText et_company;

    private ShareUtils shareUtils;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_company);

        shareUtils = new ShareUtils(this);
        ll_bg = findViewById(R.id.ll_bg);
        RButton = findViewById(R.id.RButton);
        LButton = findViewById(R.id.LButton);
        title = findViewById(R.id.title);
        title.setText("公司");
        et_company = findViewById(R.id.et_company);
        LButton.setText("");
        LButton.setOnClickListener(this);

        // Clearing the compound drawables removes any icon, so the button shows only its save
        // text.
        RButton.setCompoundDrawables(null, null, null, null);
        RButton.setText("保存");
        RButton.setVisibility(View.VISIBLE);
        RButton.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        et_company.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { // 焦点变化时把光标移到尾部
                // This runs both when the field gains focus and when it loses it, each time
                // placing the cursor after the last character.
                et_company.setSelection(et_company.getText().toString().length());
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        String bg = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;
        // An empty path uses the bundled background; otherwise the raw file is shown first and
        // then replaced by the blurred bitmap once Glide delivers it.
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
        //填入之前设置的公司
        DeviceInformation info = DeviceInfoPreferences.getInstance().getDeviceInfo();
        // The stored company is written into the field on every resume, so text that was typed but
        // not saved is replaced when the screen comes back.
        if(info!=null){
            et_company.setText(info.company);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.LButton:
                finish();
                break;
            case R.id.RButton://保存
                // Blank or whitespace-only input closes the screen without touching the stored
                // company.
                if(StringUtils.isEmpty(et_company.getText().toString().trim())){
                    finish();
                }else {
                    // A new DeviceInformation carrying only the trimmed company name is handed to
                    // setDeviceCompany.
                    DeviceInformation information = new DeviceInformation();
                    information.company = et_company.getText().toString().trim();
                    DeviceInfoPreferences.getInstance().setDeviceCompany(information);
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
