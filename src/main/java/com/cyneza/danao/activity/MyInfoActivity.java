/*
 * A settings-style menu screen that shows the device's chosen background image and routes taps on
 * its rows. onResume reads the stored background path and either uses the bundled drawable or
 * shows the file at once and then swaps in a blurred copy. onResume uses ll_bg, so initViews must
 * have bound it first. initViews registers this activity as the click listener for every control,
 * and onClick dispatches by view id. The settings row opens a code-entry popup before
 * MoreActivity.
 */
package com.cyneza.danao.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.cyneza.danao.listener.PopCallback;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.utils.GlideBlurformation;
import com.cyneza.danao.view.SettingPopView;

/**
 * Implements OnClickListener itself so a single onClick serves the back button and all four menu
 * rows.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "MyInfoActivity";

    private TextView title;
    private LinearLayout ll_bg;
    private Button LButton;
    private RelativeLayout rlSetting, rlInfo, rlHelp, rlProtocol;


    @Override
    protected void onResume(){
        super.onResume();
        // Read again on every resume, so a changed bg_path takes effect when the screen returns to
        // the foreground.
        DeviceInformation deviceInformation = DeviceInfoPreferences.getInstance().getDeviceInfo();
        String path = deviceInformation.bg_path;
        // An empty stored path falls back to the bundled background and skips Glide entirely.
        if (StringUtils.isEmpty(path)){
            ll_bg.setBackgroundResource(R.drawable.background);
        }else {

            // The placeholder is the same bundled background, shown while Glide loads and blurs
            // the file.
            RequestOptions mRequestOptions = new RequestOptions()
                    .optionalCenterCrop()
                    .placeholder(R.drawable.background);
            // This decodes the file on the main thread so the unblurred image appears immediately.
            // The blurred result set in onResourceReady later replaces it.
            Drawable drawable = Drawable.createFromPath(path);
            ll_bg.setBackgroundDrawable(drawable);
            // Load the background asynchronously with a blur applied
            Glide.with(this).asBitmap().load(path).apply(mRequestOptions).apply(RequestOptions.bitmapTransform(new GlideBlurformation(this)))

                    .into(new SimpleTarget<Bitmap>() {
                // Glide calls this on the main thread once the blur is done, replacing whatever
                // background was set above.
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                    ll_bg.setBackgroundDrawable(bitmapDrawable);
                }
            });
        }

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.my_info_activity);

        title = findViewById(R.id.title);
        ll_bg = findViewById(R.id.ll_bg);

        LButton = findViewById(R.id.LButton);
        // Clears the back button's label so only its background shows.
        LButton.setText("");

        rlSetting = findViewById(R.id.rl_setting);
        rlInfo = findViewById(R.id.rl_info);
        rlHelp = findViewById(R.id.rl_help);
        rlProtocol = findViewById(R.id.rl_protocol);

        // All five views share this listener, so each needs a distinct case in onClick's switch.
        LButton.setOnClickListener(MyInfoActivity.this);
        rlSetting.setOnClickListener(MyInfoActivity.this);
        rlInfo.setOnClickListener(MyInfoActivity.this);
        rlHelp.setOnClickListener(MyInfoActivity.this);
        rlProtocol.setOnClickListener(MyInfoActivity.this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.LButton:
                finish();
                break;
            case R.id.rl_setting:
                // The popup returns the entered text through onSuccess. onError ignores failures,
                // so nothing happens if the popup reports one.
                new SettingPopView(MyInfoActivity.this, new PopCallback() {
                    @Override
                    public void onSuccess(String pwd) {
                        // Only an exact match with the fixed code opens MoreActivity. Any other
                        // text, including empty, shows an error toast.
                        if (pwd.equals("1123")){
                            startActivity(MoreActivity.class);
                        } else {
                            Toast.makeText(MyInfoActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });


                // Breaks right after showing the popup. The navigation decision happens later in
                // the callback, not here.
                break;
            case R.id.rl_info:
                startActivity(AboutActivity.class);
                break;
            case R.id.rl_help:
                // The help and protocol rows only show a short toast and open no screen.
                Toast.makeText(this, "帮助页面开发中...", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_protocol:
                Toast.makeText(this, "用户协议页面开发中...", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


}
