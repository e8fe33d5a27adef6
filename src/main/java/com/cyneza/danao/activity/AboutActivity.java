/*
 * Shows the app's version name together with the connected host's hardware type, hardware version,
 * software version, serial number and IP address. On start, initData sends a short TCP version
 * request. onProcessTcpShortResult copies the reply into a DeviceInformation, stores it through
 * DeviceInfoPreferences and fills the text views. onResume refills the same views from whatever
 * device info is already stored, so values from an earlier visit appear before any reply arrives,
 * and it also sets a blurred background. UDP broadcast results update the IP line, and a
 * lost-connection event clears it.
 */
package com.cyneza.danao.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.MessageType_APP_Broadcast_Response;
import com.cyneza.danao.model.MessageType_Request_HW_SW_Version_Response;
import com.cyneza.danao.utils.GlideBlurformation;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "AboutActivity";
    private Button RButton;
    private Button LButton;
    private TextView title;
    private TextView tv_version;
    private TextView tv_version_yingjian;
    private TextView tv_version_ruanjian;
    private TextView tv_version_yingjian_version;
    private TextView tv_ip;
    private TextView tv_chunhao;
    private LinearLayout ll_bg;

    private ShareUtils shareUtils;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_about);
        shareUtils = new ShareUtils(this);
        RButton = findViewById(R.id.RButton);
        LButton = findViewById(R.id.LButton);
        title = findViewById(R.id.title);


        tv_version = findViewById(R.id.tv_version);
        tv_version_yingjian = findViewById(R.id.tv_version_yingjian);
        tv_version_ruanjian = findViewById(R.id.tv_version_ruanjian);
        tv_version_yingjian_version = findViewById(R.id.tv_version_yingjian_version);
        tv_ip = findViewById(R.id.tv_ip);
        tv_chunhao = findViewById(R.id.tv_chunhao);

        // The header title is set in code and not in the layout, so the layout's own title text is
        // replaced here.
        title.setText("关于");

        ll_bg = findViewById(R.id.ll_bg);


        // The left button is cleared of text and used only as the close control that onClick
        // handles.
        LButton.setText("");

        LButton.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        // The version request carries no parameters, so an empty JSON object is sent.
        JsonObject params = new JsonObject();
        // The TypeToken names the model that the reply is parsed into; onProcessTcpShortResult
        // later casts the result data to this same type.
        processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Request_HW_SW_Version, params, new TypeToken<MessageType_Request_HW_SW_Version_Response>() {
        });
    }

    @Override
    protected void onProcessUdpResult(Request request, Response response) {
        super.onProcessUdpResult(request, response);
        // The loading dialog is dismissed for every UDP result, including failures, before the
        // result code is checked.
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            // From a broadcast response only the sender's host address is displayed; the parsed
            // payload is not read.
            if (FusionAction.UdpActionType.MessageType_APP_Broadcast_Response == response.getResponseId()) {
                if (response.getResultData() != null) {
                    MessageType_APP_Broadcast_Response broadcast_response =
                            (MessageType_APP_Broadcast_Response) response.getResultData();


                    tv_ip.setText("主机的IP："+response.getHostAddress());
                }

            } else if (response.getResponseId() == FusionAction.UdpActionType.Udp_Lost_Connect) {


                // On lost connection the label is kept and only the address after it is cleared.
                tv_ip.setText("主机的IP：");

            }
        } else {
            show(response.getResultDesc());
        }
    }

    @Override
    protected void onProcessTcpShortResult(Request request, Response response) {
        super.onProcessHttpResult(request, response);
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            if (FusionAction.TcpActionType.MessageType_Request_HW_SW_Version_Response == response.getResponseId()) {
                if (response.getResultData() != null) {
                    MessageType_Request_HW_SW_Version_Response hwSwVersionResponse =
                            (MessageType_Request_HW_SW_Version_Response) response.getResultData();
                    Log.e(TAG,hwSwVersionResponse.toString());

                    // A fresh DeviceInformation is filled with just the four version fields taken
                    // from the reply.
                    DeviceInformation deviceInformation = new DeviceInformation();

                    deviceInformation.HWversion = hwSwVersionResponse.HWVersion;
                    deviceInformation.SWversion = hwSwVersionResponse.SWVersion;
                    deviceInformation.serialnumber = hwSwVersionResponse.serialNumber;
                    deviceInformation.HWType = hwSwVersionResponse.HWType;
                    // The info is stored before the views are updated, so a later onResume shows
                    // these values even if no new reply arrives.
                    DeviceInfoPreferences.getInstance().setDeviceInfoVersion( deviceInformation);

                    tv_version_yingjian.setText("主机硬件类型："+deviceInformation.HWType);
                    tv_version_yingjian_version.setText("主机硬件版本号："+deviceInformation.HWversion);
                    tv_version_ruanjian.setText("主机软件版本号："+deviceInformation.SWversion);
                    tv_chunhao.setText("ID："+deviceInformation.serialnumber);
                }
            }
        } else {
            show(response.getResultDesc());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareUtils = new ShareUtils(this);
        DeviceInformation deviceInfo = DeviceInfoPreferences.getInstance().getDeviceInfo();
        // With no stored device info, the text views keep their layout defaults; tv_version, which
        // holds the app version, is only filled inside this branch.
        if (deviceInfo != null) {
            tv_version.setText("i-kontrol Android版："+ getVersionName());
            tv_version_yingjian.setText("主机硬件类型："+deviceInfo.HWType);
            tv_version_yingjian_version.setText("主机硬件版本号："+deviceInfo.HWversion);
            tv_version_ruanjian.setText("主机软件版本号："+deviceInfo.SWversion);
            tv_chunhao.setText("ID："+deviceInfo.serialnumber);
        }
        // A missing device info is treated the same as an empty background path, so the bundled
        // background is used.
        String bg_path = deviceInfo != null ? deviceInfo.bg_path : null;
        if (StringUtils.isEmpty(bg_path)) {
            ll_bg.setBackgroundResource(R.drawable.background);
        } else {
            RequestOptions options = new RequestOptions()
                    .optionalCenterCrop()
                    .placeholder(R.drawable.background);
            // The unblurred image file is set at once, so a picture is visible while Glide loads;
            // onResourceReady then replaces it with the blurred bitmap.
            ll_bg.setBackgroundDrawable(Drawable.createFromPath(bg_path));
            Glide.with(this)
                    .asBitmap()
                    .load(bg_path)
                    .apply(options)
                    .apply(RequestOptions.bitmapTransform(new GlideBlurformation(AboutActivity.this)))
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            BitmapDrawable bitmapDrawable =  new BitmapDrawable(resource);
                            ll_bg.setBackgroundDrawable(bitmapDrawable);
                        }
                    });
        }


    }

    //获取当前版本名称
    private String getVersionName() {
        // The version name is read from the package manager for this app's own package; if the
        // lookup throws NameNotFoundException, the empty string set before the try block is
        // returned.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        String name = "";
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
}
