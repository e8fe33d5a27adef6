/*
 * Remote-control page whose buttons each send a fixed key code to the device in a short TCP
 * request, together with the mode held in DeviceInfoPreferences. When a control-command reply
 * succeeds, the mode it carries is written back to DeviceInfoPreferences, so the next press sends
 * that mode. Long-pressing one of the eight HDMI buttons opens a dialog that renames it. The name
 * is saved under a PROJECTION_HDMI or AMPLIFIER_HDMI preference key, and initViews reloads it on
 * the next build with plain HDMI labels as defaults. onResume paints the background from the
 * stored bg_path, or from a bundled drawable when none is set.
 */
package com.cyneza.danao.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyneza.danao.base.BaseFragment;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.db.SharedPreferencesUtils;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.MessageType_Control_Command_Response;
import com.cyneza.danao.utils.GlideBlurformation;
import com.cyneza.danao.utils.KeyBoardUtils;

public class DefaultFragmentTwo extends BaseFragment implements View.OnClickListener,View.OnLongClickListener {


    public static final String TAG = "DefaultFragmentTwo";

    private Button ty_open;
    private Button hdm1_top;
    private Button hdm2_top;
    private Button d2_top;
    private Button d3_top;
    private Button ty_close;
    private Button play_open;
    private Button play_close;

    private ShareUtils shareUtils;
    private Button tv_open;
    private Button tv_close;
    private Button wifi_open;
    private Button wifi_close;

    public static DefaultFragmentTwo newInstance(String data1, String data2) {
        DefaultFragmentTwo fragment = new DefaultFragmentTwo();
        Bundle args = new Bundle();
        args.putString("extra_data1", data1);
        args.putString("extra_data2", data2);
        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout ll_bg;

    @Override
    protected void initData() {

    }

    /**
     * Every button must be found before listeners are set. The g_* fields are declared lower in
     * the class but are assigned and used here. Only the eight renamable HDMI buttons also get the
     * long-click listener.
     */
    @Override
    protected void initViews() {


        mView=View.inflate(getActivity(), R.layout.fragment_fefault_movie_two,null);

        shareUtils=new ShareUtils(getContext());
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        ty_open = (Button) findViewById(R.id.ty_open);
        hdm1_top = (Button) findViewById(R.id.hdm1_top);
        d2_top = (Button) findViewById(R.id.d2_top);
        ty_close = (Button) findViewById(R.id.ty_close);
        hdm2_top = (Button) findViewById(R.id.hdm2_top);
        d3_top = (Button) findViewById(R.id.d3_top);
        g_open = (Button) findViewById(R.id.g_open);
        g_hdm1 = (Button) findViewById(R.id.g_hdm1);
        g_hdm2 = (Button) findViewById(R.id.g_hdm2);
        g_hdm3 = (Button) findViewById(R.id.g_hdm3);
        g_hdm4 = (Button) findViewById(R.id.g_hdm4);
        g_hdm5 = (Button) findViewById(R.id.g_hdm5);
        g_hdm6 = (Button) findViewById(R.id.g_hdm6);
        g_close = (Button) findViewById(R.id.g_close);
        play_open = (Button) findViewById(R.id.play_open);
        play_close = (Button) findViewById(R.id.play_close);
        tv_open = (Button) findViewById(R.id.tv_open);
        tv_close = (Button) findViewById(R.id.tv_close);
        wifi_open = (Button) findViewById(R.id.wifi_open);
        wifi_close = (Button) findViewById(R.id.wifi_close);

        ty_open.setOnClickListener(this);
        d2_top.setOnClickListener(this);
        hdm1_top.setOnClickListener(this);
        ty_close.setOnClickListener(this);
        hdm2_top.setOnClickListener(this);
        d3_top.setOnClickListener(this);
        g_open.setOnClickListener(this);
        g_close.setOnClickListener(this);
        g_hdm1.setOnClickListener(this);
        g_hdm2.setOnClickListener(this);
        g_hdm3.setOnClickListener(this);
        g_hdm4.setOnClickListener(this);
        g_hdm5.setOnClickListener(this);
        g_hdm6.setOnClickListener(this);
        play_open.setOnClickListener(this);
        play_close.setOnClickListener(this);
        tv_open.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        wifi_open.setOnClickListener(this);
        wifi_close.setOnClickListener(this);

        hdm1_top.setOnLongClickListener(this);
        hdm2_top.setOnLongClickListener(this);
        g_hdm1.setOnLongClickListener(this);
        g_hdm2.setOnLongClickListener(this);
        g_hdm3.setOnLongClickListener(this);
        g_hdm4.setOnLongClickListener(this);
        g_hdm5.setOnLongClickListener(this);
        g_hdm6.setOnLongClickListener(this);

        // The default applies when no name has been saved. These keys must match the ones written
        // in showEditNameDialog, or renamed labels would not come back.
        String projectionHdmi1 = SharedPreferencesUtils.getString(getContext(), "PROJECTION_HDMI1", "HDMI1");
        String projectionHdmi2 = SharedPreferencesUtils.getString(getContext(), "PROJECTION_HDMI2", "HDMI2");

        hdm1_top.setText(projectionHdmi1);
        hdm2_top.setText(projectionHdmi2);

        String amplifierHdmi1 = SharedPreferencesUtils.getString(getContext(), "AMPLIFIER_HDMI1", "HDMI1");
        String amplifierHdmi2 = SharedPreferencesUtils.getString(getContext(), "AMPLIFIER_HDMI2", "HDMI2");
        String amplifierHdmi3 = SharedPreferencesUtils.getString(getContext(), "AMPLIFIER_HDMI3", "HDMI3");
        String amplifierHdmi4 = SharedPreferencesUtils.getString(getContext(), "AMPLIFIER_HDMI4", "HDMI4");
        String amplifierHdmi5 = SharedPreferencesUtils.getString(getContext(), "AMPLIFIER_HDMI5", "HDMI5");
        String amplifierHdmi6 = SharedPreferencesUtils.getString(getContext(), "AMPLIFIER_HDMI6", "HDMI6");

        g_hdm1.setText(amplifierHdmi1);
        g_hdm2.setText(amplifierHdmi2);
        g_hdm3.setText(amplifierHdmi3);
        g_hdm4.setText(amplifierHdmi4);
        g_hdm5.setText(amplifierHdmi5);
        g_hdm6.setText(amplifierHdmi6);

    }

    @Override
    protected void initEvents() {
    }

    /**
     * Runs each time the page becomes visible, so a bg_path changed elsewhere is picked up without
     * rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();

        String bgUrl = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;
        // A null or empty path selects the bundled background, and no image load is started.
        if(StringUtils.isEmpty(bgUrl)){
            ll_bg.setBackgroundResource(R.drawable.background);
        }else{
            // The placeholder is what Glide shows while the image is still loading.
            RequestOptions options=new RequestOptions().optionalCenterCrop().placeholder(R.drawable.background);
            // createFromPath decodes the file synchronously on the main thread and returns null
            // when the file cannot be decoded.
            Drawable drawable = Drawable.createFromPath(bgUrl);
            ll_bg.setBackgroundDrawable(drawable);
            // Glide loads asynchronously. When the blurred bitmap is ready, it replaces whatever
            // background was set meanwhile, including the one set just above.
            Glide.with(getActivity()).asBitmap().load(bgUrl).apply(options).apply(RequestOptions.bitmapTransform(new GlideBlurformation(getActivity()))).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable drawable = new BitmapDrawable(resource);
                    ll_bg.setBackgroundDrawable(drawable);

                }
            });
        }
    }

    /**
     * Each button id maps to exactly one key code, which is passed to sendShortTcpRequest; ids not
     * listed do nothing. For example, tapping wifi_open sends key 0x65, which is 101 in the JSON.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.wifi_open:
                sendShortTcpRequest(0x65);

                break;
            case R.id.wifi_close:
                sendShortTcpRequest(0x66);

                break;

            case R.id.tv_open:
                sendShortTcpRequest(0x5B);
                break;
            case R.id.tv_close:
                sendShortTcpRequest(0x5C);

                break;
            case R.id.play_open:
                sendShortTcpRequest(0x51);
                break;
            case R.id.play_close:
                sendShortTcpRequest(0x52);
                break;
            case R.id.ty_open:
                sendShortTcpRequest(0x3D);

                break;
            case R.id.hdm1_top:
                sendShortTcpRequest(0x3F);

                break;
            case R.id.d2_top:
                sendShortTcpRequest(0x41);

                break;
            case R.id.ty_close:
                sendShortTcpRequest(0x3E);


                break;
            case R.id.hdm2_top:
                sendShortTcpRequest(0x40);

                break;
            case R.id.d3_top:
                sendShortTcpRequest(0x42);

                break;

            case R.id.g_open:
                sendShortTcpRequest(0x47);

                break;

            case R.id.g_hdm1:
                sendShortTcpRequest(0x4B);

                break;

            case R.id.g_hdm2:
                sendShortTcpRequest(0x4C);

                break;
            case R.id.g_hdm3:
                sendShortTcpRequest(0x4D);

                break;

            case R.id.g_hdm4:
                sendShortTcpRequest(0x4E);
                break;

            case R.id.g_hdm5:
                sendShortTcpRequest(0x4F);
                break;
            case R.id.g_hdm6:
                sendShortTcpRequest(0x50);
                break;
            case R.id.g_close:
                sendShortTcpRequest(0x48);

                break;


        }

    }

    /**
     * 网络请求成功失败统一在这里处理
     *
     * @param request
     * @param result
     */
    @Override
    protected void onProcessUiResult(Request request, Response result) {
        // A result code of 0 means success. Any other code shows the result description to the
        // user. The loading dialog is dismissed in both cases.
        super.onProcessUiResult(request, result);
        //暂不考虑网络请求的异常的情况

        dismissLoadingDialog();

        if (0 != result.getResultCode()) {
            show(result.getResultDesc());
        }
    }



    /**
     * Builds {"mode": stored mode, "key": key}; for example, with stored mode 3 and tv_open this
     * is {"mode":3,"key":91}. If DeviceInfoPreferences holds no device info, nothing is sent. The
     * TypeToken tells processShortTcpAction which response class to produce, and
     * onProcessTcpShortResult casts to that class.
     */
    public void sendShortTcpRequest(int key){
        DeviceInformation deviceInfo = DeviceInfoPreferences.getInstance().getDeviceInfo();
        Log.e(TAG, "sendShortTcpRequest："+deviceInfo );
        if(deviceInfo!=null){

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mode", deviceInfo.mode);
            jsonObject.addProperty("key", key);
            processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Control_Command, jsonObject, new TypeToken<MessageType_Control_Command_Response>(){});
        }
    }


    /**
     * 网络请求成功失败统一在这里处理
     *
     * @param request
     * @param result
     */
    @Override
    protected void onProcessTcpShortResult(Request request, Response result) {
        super.onProcessHttpResult(request, result);


        dismissLoadingDialog();


        // On success, only replies whose response id is the control-command response are handled.
        // Their mode is copied into a fresh DeviceInformation that has only mode set and passed to
        // setDeviceInfoMode. On failure, the description is shown.
        if (result.getResultCode() == 0) {

            if (FusionAction.TcpActionType.MessageType_Control_Command_Response == result.getResponseId()){
                MessageType_Control_Command_Response messageType_control_command_response = (MessageType_Control_Command_Response) result.getResultData();
                // Logs the mode and key echoed back by the device.
                Log.e("dhj1","-------"+messageType_control_command_response.mode+"--------"+messageType_control_command_response.key);
                DeviceInformation deviceInformation=new DeviceInformation();
                deviceInformation.mode=messageType_control_command_response.mode;
                DeviceInfoPreferences.getInstance().setDeviceInfoMode(deviceInformation);
            }

        } else {
            show(result.getResultDesc());
        }
    }


    /**
     * Buttons assigned in initViews. g_hdm1 to g_hdm6 are renamable, and their names are saved
     * under AMPLIFIER_HDMI1 to AMPLIFIER_HDMI6.
     */
    private Button g_open;
    private Button g_hdm1;
    private Button g_hdm2;
    private Button g_hdm3;
    private Button g_hdm4;
    private Button g_hdm5;
    private Button g_hdm6;
    private Button g_close;

    /**
     * Maps each renamable button to a position code: -1 and -2 for hdm1_top and hdm2_top, and 1 to
     * 6 for g_hdm1 to g_hdm6. The button's current label becomes the dialog's starting text. True
     * is returned for every view, including ids not listed.
     */
    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()){

            case R.id.hdm1_top:
                showEditNameDialog(-1,hdm1_top.getText().toString());
                break;
            case R.id.hdm2_top:
                showEditNameDialog(-2,hdm2_top.getText().toString());
                break;
            case R.id.g_hdm1:
                showEditNameDialog(1,g_hdm1.getText().toString());
                break;
            case R.id.g_hdm2:
                showEditNameDialog(2,g_hdm2.getText().toString());
                break;
            case R.id.g_hdm3:
                showEditNameDialog(3,g_hdm3.getText().toString());
                break;
            case R.id.g_hdm4:
                showEditNameDialog(4,g_hdm4.getText().toString());
                break;
            case R.id.g_hdm5:
                showEditNameDialog(5,g_hdm5.getText().toString());
                break;
            case R.id.g_hdm6:
                showEditNameDialog(6,g_hdm6.getText().toString());
                break;
        }


        // Consumed, so releasing the long press does not also click the button.
        return true;
    }

    /**
     * The position code picks both the button to relabel and the preference key. The keyboard is
     * opened on the name field right away. Size attributes are applied after show, once the
     * dialog's window exists, to stretch it to full width.
     */
    private void showEditNameDialog(final int position, String old_text) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_name, null);
        TextView ok = v.findViewById(R.id.ok);
        final EditText et_name = v.findViewById(R.id.et_name);
        et_name.setText(old_text);

        et_name.requestFocus();
        KeyBoardUtils.openKeybord(getActivity(),et_name);
        final Dialog dialog=new AlertDialog.Builder(getActivity()).setView(v).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a name of only spaces counts as empty. An empty name shows
                // a toast and leaves the dialog open for another try.
                String name = et_name.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(getContext(),"名称不能为空",Toast.LENGTH_SHORT).show();
                }else{


                    // The initial value survives only if position matches no case. For example,
                    // position 3 relabels g_hdm3 and selects AMPLIFIER_HDMI3, which initViews
                    // reads the next time the view is built.
                    String key="default";
                    switch (position){

                        case -1:
                            hdm1_top.setText(name);
                            key="PROJECTION_HDMI1";
                            break;
                        case -2:
                            hdm2_top.setText(name);
                            key="PROJECTION_HDMI2";
                            break;
                        case 1:
                            g_hdm1.setText(name);
                            key="AMPLIFIER_HDMI1";
                            break;
                        case 2:
                            g_hdm2.setText(name);
                            key="AMPLIFIER_HDMI2";
                            break;
                        case 3:
                            g_hdm3.setText(name);
                            key="AMPLIFIER_HDMI3";
                            break;
                        case 4:
                            g_hdm4.setText(name);
                            key="AMPLIFIER_HDMI4";
                            break;
                        case 5:
                            g_hdm5.setText(name);
                            key="AMPLIFIER_HDMI5";
                            break;
                        case 6:
                            g_hdm6.setText(name);
                            key="AMPLIFIER_HDMI6";
                            break;
                    }

                    // The new label is saved after it is shown on the button. The dialog closes
                    // only when a non-empty name was accepted.
                    SharedPreferencesUtils.putString(getContext(),key,name);
                    dialog.dismiss();
                }
            }
        });
    }

}
