/*
 * Runs the settings screen for a connected host device. Each row click in onClick does one of four
 * things: opens another screen, sends an HTTP request, uploads a file over FTP or picks an image.
 * Replies come back through onProcessHttpResult, onProcessTcpShortResult and onActivityResult.
 * Firmware update takes two clicks that share a record in DeviceInfoPreferences. The version check
 * downloads the server file and stores its path, hardware type and version. The upgrade click then
 * checks that record, uploads the file and sends a TCP update message, and the host's reported
 * version is saved afterwards. Brand sync stores lists through ShareUtils, and the stored
 * background path drives the blurred backdrop and the reset row.
 */
package com.cyneza.danao.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.raltero.framework.log.Logger;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.StringUtils;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.base.BaseAppCallback;
import com.cyneza.danao.base.BaseHttpResult;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.logic.CommonProcessor;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.DeviceInfo;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.FileName;
import com.cyneza.danao.model.LocalDevTypeInfo;
import com.cyneza.danao.model.MessageTypeBaseResponse;
import com.cyneza.danao.model.MessageType_Request_HW_SW_Version_Response;
import com.cyneza.danao.model.VersionInfo;
import com.cyneza.danao.utils.Constants;
import com.cyneza.danao.utils.FileUtils;
import com.cyneza.danao.utils.FtpManager;
import com.cyneza.danao.utils.GlideBlurformation;
import com.cyneza.danao.utils.MyLog;
import com.cyneza.danao.utils.UiHelperContext;
import com.raltero.apkdl.DownLoadFileUtil;
import com.raltero.apkdl.DownloadListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

/**
 * Implements the click listener itself, so the back button and every settings row share the single
 * switch in onClick.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
    private static final String IMAGE_TYPE = "image/*";
    public static final String TAG = "MoreActivity";
    private Button RButton,LButton;
    private RelativeLayout rl_company,rl_get_file,rl_upgrade, rl_updata,rl_setting_brand,
            rl_setting_scene,rl_change ,rl_reset;
    private final int REQUEST_WRITE = 1;
    private int myStep = 0;
    private LinearLayout ll_bg;


    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a background picked in onActivityResult or cleared by the reset
        // row shows up when the screen comes back.
        String bg_path = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;
        // An empty path means no custom background, so the default drawable is used and the reset
        // row is hidden because there is nothing to reset.
        if(StringUtils.isEmpty(bg_path)){//如果为空
            ll_bg.setBackgroundResource(R.drawable.background);
            rl_reset.setVisibility(View.GONE);
        }else {//如果不为空

            //Glide
            RequestOptions options = new RequestOptions()
                    .optionalCenterCrop()
                    .placeholder(R.drawable.background);
            // Shows the unblurred file at once; Glide later replaces it with the blurred bitmap in
            // onResourceReady, and the placeholder covers the gap while it loads.
            ll_bg.setBackgroundDrawable(Drawable.createFromPath(bg_path));
            Glide.with(MoreActivity.this).asBitmap()
                    .load(bg_path)
                    .apply(options)
                    .apply(bitmapTransform(new GlideBlurformation(MoreActivity.this)))
                    .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    Drawable drawable = new BitmapDrawable(getResources(),bitmap);
                    ll_bg.setBackground(drawable);
                }
            });

            // The reset row is only offered while a custom background path is stored.
            rl_reset.setVisibility(View.VISIBLE);
        }
    }
    private TextView title;

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_more);
        // onClick and onProcessHttpResult both use shareUtils, so initViews has to run before
        // either of them.
        shareUtils = new ShareUtils(this);
        RButton = findViewById(R.id.RButton);
        LButton = findViewById(R.id.LButton);
        title = findViewById(R.id.title);
        // The left button has no text and acts as back: its click only calls finish.
        LButton.setText("");
        LButton.setOnClickListener(this);
        rl_company = findViewById(R.id.rl_company);
        rl_get_file = findViewById(R.id.rl_get_file);
        rl_upgrade = findViewById(R.id.rl_upgrade);
        rl_updata = findViewById(R.id.rl_updata);
        rl_change = findViewById(R.id.rl_change);
        rl_setting_brand = findViewById(R.id.rl_setting_brand);
        rl_setting_scene = findViewById(R.id.rl_setting_scene);
        rl_reset = findViewById(R.id.rl_reset);
        ll_bg = findViewById(R.id.ll_bg);
        rl_company.setOnClickListener(this);
        rl_get_file.setOnClickListener(this);
        rl_upgrade.setOnClickListener(this);
        rl_updata.setOnClickListener(this);
        rl_change.setOnClickListener(this);
        rl_reset.setOnClickListener(this);
        rl_setting_brand.setOnClickListener(this);
        rl_setting_scene.setOnClickListener(this);
        // Both dialogs are built up front with a generic "processing" message; the file-fetch
        // branch rebuilds the loading dialog with its own message.
        createLoadingDialog(MoreActivity.this,true,"处理中，请稍后...");
        createHttpLoadingDialog(MoreActivity.this,true,"处理中，请稍后...");
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LButton:
                finish();
                break;
            case R.id.rl_company:
                //进入公司简介页面
                startActivity(CompanyActivity.class);
                break;
            case R.id.rl_get_file:
                // An empty serial number means no host is connected, so the user is told to
                // connect first and nothing is sent.
                if (TextUtils.isEmpty(DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber)) {
                    show("请先连接主机");
                    return;
                }
                UiHelperContext uiHelpers = UiHelperContext.getInstance();
                boolean hasStoragePermission = uiHelpers.hasPermissionsGranted(Constants.EXTERNAL_STORAGE_PERMISSIONS, this);
                if (hasStoragePermission) {
                    createLoadingDialog(MoreActivity.this,false,"正在加载中...");
                    showHttpLoadingDialog();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("device_id", DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber);
                    MyLog.e(TAG, "serialnumber:--->" + DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber);
                    // The reply arrives in onProcessHttpResult under VERSION_CHECK; the TypeToken
                    // tells the processor to parse the body as a VersionInfo result.
                    processHttpAction(CommonProcessor.getInstance(), FusionAction.ConfigActionType.VERSION_CHECK, params, new TypeToken<BaseHttpResult<VersionInfo>>() {
                    });
                } else {
                    // Without storage permission no request is sent; only the permission prompt is
                    // shown.
                    requestPermissions(Constants.EXTERNAL_STORAGE_PERMISSIONS, Constants.REQUEST_CREDIT_EXTERNAL_STORAGE_PERMISSIONS);
                }
                break;
            case R.id.rl_upgrade:
                if (TextUtils.isEmpty(DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber)) {
                    show("请先连接主机");
                    return;
                }
                UiHelperContext uiHelper = UiHelperContext.getInstance();
                boolean hasStoragePermissions = uiHelper.hasPermissionsGranted(Constants.EXTERNAL_STORAGE_PERMISSIONS, this);
                if (!hasStoragePermissions) {
                    requestPermissions(Constants.EXTERNAL_STORAGE_PERMISSIONS, Constants.REQUEST_CREDIT_EXTERNAL_STORAGE_PERMISSIONS);
                    return;
                }
                // The checks below run in order against the record left by a successful download,
                // and the first one that fails stops the upgrade with its own message.
                DeviceInformation deviceInfo = DeviceInfoPreferences.getInstance().getDeviceInfo();
                // An empty fileName means no update file has been downloaded yet.
                if ("".equals(deviceInfo.fileName)) {
                    show("请先获取主机升级文件!");
                    return;
                }
                // The stored file was fetched for a different hardware type than the connected
                // host reports, so it must not be sent.
                if(!deviceInfo.serverHWType.equals(deviceInfo.HWType)){
                    show("请重新获取主机升级文件!");
                    return;
                }
                if (deviceInfo.serverVersionNo.equals(deviceInfo.SWversion)) {
                    show("主机已经是最新版本!");
                    return;
                }

                // Refuses a file older than the host's firmware. For example, server "1.0.9"
                // against host "1.0.10" gives a negative result, so the upgrade is refused.
                if (compareVersion(deviceInfo.serverVersionNo, deviceInfo.SWversion) < 0) {
                    Log.e(TAG, "deviceInfo.serverVersionNo = " + deviceInfo.serverVersionNo + ",deviceInfo.SWversion = " + deviceInfo.SWversion);
                    show("请先获取最新主机升级文件!");
                    return;
                }

                // Nothing is uploaded until the user confirms in the popup; onError does nothing,
                // so cancelling simply ends the action.
                showPopWindow("确认升级？", "", new BaseAppCallback() {
                    @Override
                    public void onSuccess() {
                        // The FTP transfer blocks on network I/O, so it runs on a new thread, and
                        // every UI update from here goes through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String remotePath = "update/ivc";
                                    // Keeps only the last path segment. For example,
                                    // "/cache/update/ivc.bin" gives index of the last "/" and then
                                    // "ivc.bin"; a name without "/" gives index -1 and is kept
                                    // whole.
                                    int index = deviceInfo.fileName.lastIndexOf("/");
                                    String fileName = deviceInfo.fileName.substring(index + 1, deviceInfo.fileName.length());
                                    Log.e(TAG, "deviceInfo.host:" + deviceInfo.host);
                                    LogUtils.a(fileName);
                                    // Uploads the local file into the host's "update/ivc"
                                    // directory; the listener is called with a text for each step
                                    // of the transfer.
                                    new FtpManager(deviceInfo.host)
                                            .uploadSingleFile(new File(deviceInfo.fileName), remotePath, new FtpManager.UploadProgressListener() {
                                                @Override
                                                public void onUploadProgress(String currentStep, long uploadSize, File file) {
                                                    // Only the "file uploaded successfully" step
                                                    // triggers the update command, which tells the host
                                                    // the absolute path "/update/ivc/<name>"; its reply
                                                    // is handled in onProcessTcpShortResult.
                                                    if (currentStep.equals("文件上传成功")) {
                                                        JsonObject object = new JsonObject();
                                                        object.addProperty("file", "/" + remotePath + "/" + fileName);

                                                        processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Software_Uptate, object
                                                                , new TypeToken<MessageTypeBaseResponse>() {
                                                                });
                                                    }
                                                    // Every step text, including the success one, is
                                                    // shown as a toast on the UI thread.
                                                    runOnUiThread(() -> show(currentStep));//子线程中使用toast
                                                }

                                            });

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> show("上传异常"));//子线程中使用toast
                                }
                            }
                        }).start();

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
                break;
            case R.id.rl_updata:


                if (TextUtils.isEmpty(DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber)) {
                    show("请先连接主机");
                    return;
                }
                // Starts the brand library sync; the result is stored in the GET_DEVICE_CONFIG
                // branch of onProcessHttpResult.
                showHttpLoadingDialog();
                //获取品牌库
                HashMap<String, Object> brandParams = new HashMap<>();
                brandParams.put("device_id", DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber);
                processHttpAction(CommonProcessor.getInstance(), FusionAction.ConfigActionType.GET_DEVICE_CONFIG, brandParams
                        , new TypeToken<BaseHttpResult<ArrayList<DeviceInfo>>>() {
                        });
                break;
            case R.id.rl_change:
                checkPermissionAndGetImage();
                break;
            case R.id.rl_setting_scene:
                // Scene setup needs the device list saved by the brand sync, so a missing or empty
                // list blocks it with a prompt to sync first.
                ArrayList<DeviceInfo> brandList = shareUtils.getAllDevices("deviceList");
                if(brandList == null || brandList.size() == 0){
                    show("请先同步最新品牌库");
                    return;
                }
                startActivity(SettingSceneActivity.class);
                break;
            case R.id.rl_setting_brand:
                startActivity(SettingDeviceActivity.class);
                break;
            case R.id.rl_reset:
                // Clearing the stored path to empty makes later onResume calls take the
                // default-background branch as well.
                DeviceInfoPreferences.getInstance().setDeviceInfoBg_path("");
                ll_bg.setBackgroundResource(R.drawable.background);
                rl_reset.setVisibility(View.GONE);
                break;

        }
    }


    /**
     * Asks for storage read and write together; granted is true only when both are allowed. The
     * picker result comes back to onActivityResult under RESULT_LOAD_IMAGE.
     */
    private void checkPermissionAndGetImage() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                ).subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        //设置类型为图片
                        intent.setType(IMAGE_TYPE);
                        startActivityForResult(intent, RESULT_LOAD_IMAGE);
                    } else {
                        Toast.makeText(this, "更换背景需要使用读写权限", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Both loading dialogs are closed whatever the result code, and a non-zero code only shows the
     * reply's description.
     */
    @Override
    protected void onProcessTcpShortResult(Request request, Response response) {
        super.onProcessHttpResult(request, response);
        dismissLoadingDialog();
        dismissHttpLoadingDialog();
        if (response.getResultCode() == 0) {
            switch (response.getResponseId()) {
                // After a successful update the host's version is asked for again. Storing it
                // means the new SWversion matches serverVersionNo, so a second upgrade click
                // reports the host as up to date.
                case FusionAction.TcpActionType.MessageType_Software_Uptate_Response://上传成功
                    show("主机更新成功");
                    JsonObject object = new JsonObject();
                    processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Request_HW_SW_Version,object ,new TypeToken<MessageType_Request_HW_SW_Version_Response>() {
                    });
                    break;
                case FusionAction.TcpActionType.MessageType_Request_HW_SW_Version_Response:
                    if (response.getResultData() != null) {
                        MessageType_Request_HW_SW_Version_Response data = (MessageType_Request_HW_SW_Version_Response) response.getResultData();
                        Log.e(TAG, data.toString());
                        // Only the four version and identity fields are filled from the reply
                        // before being passed to setDeviceInfoVersion.
                        DeviceInformation deviceInfo = new DeviceInformation();
                        deviceInfo.HWversion = data.HWVersion;
                        deviceInfo.SWversion = data.SWVersion;
                        deviceInfo.serialnumber = data.serialNumber;
                        deviceInfo.HWType = data.HWType;
                        DeviceInfoPreferences.getInstance().setDeviceInfoVersion(deviceInfo);
                    }
                    break;
                default:
                    break;
            }
        } else {
            show(response.getResultDesc());
        }
    }

    @Override
    protected void onProcessHttpResult(Request request, Response response) {
        // Both HTTP actions share one result-code check and dismiss the HTTP dialog first; a
        // non-zero code only shows its description.
        super.onProcessHttpResult(request, response);
        dismissHttpLoadingDialog();
        if (response.getResultCode() == 0) {
            if (FusionAction.ConfigActionType.VERSION_CHECK == request.getActionId()) {
                VersionInfo versionInfo = (VersionInfo) response.getResultData();
                //1.比较版本信息
                DeviceInformation deviceInfo = DeviceInfoPreferences.getInstance().getDeviceInfo();
                // The host counts as current only when both the software version and the hardware
                // type match. Any other case downloads the server file, even an older one, which
                // the upgrade click then rejects through compareVersion.
                if(deviceInfo.SWversion.equals(versionInfo.version_no) && deviceInfo.HWType.equals(versionInfo.hw_type)){
                    //已经是最新版本
                    Toast.makeText(this,"主机软件已经是最新版本",Toast.LENGTH_SHORT).show();
                }else{
                    //文件下载
                    createLoadingDialog(MoreActivity.this,false,"处理中...");
                    showHttpLoadingDialog();
                    //2.如果不是最新，就下载
                    File file = new File(FileUtils.getCachePath() + "update");
                    // Fetches versionInfo.fileName from the firmware server into that directory;
                    // only the success and failure callbacks do anything.
                    DownLoadFileUtil downLoadFileUtil = new DownLoadFileUtil(this
                            , "https://www.firmware-host.example/" + versionInfo.fileName, file.toString(), new DownloadListener() {
                        @Override
                        public void getFileSize(int totalSize) {

                        }

                        @Override
                        public void updateProgress(int total) {

                        }

                        @Override
                        public void onDownLoadSuccess(String path) {
                            dismissHttpLoadingDialog();
                            //下载成功,做下记录
                            String[] split = versionInfo.fileName.split("/");
                            String fileName = split[split.length-1];
                            DeviceInfoPreferences.getInstance().setDeviceInfoUpdataFile(file.toString()+"/"+fileName,versionInfo.hw_type,versionInfo.version_no);
                            Toast.makeText(MoreActivity.this,"下载成功",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDownLoadFailure(int loadState) {
                            // A failed download only closes the dialog, so any earlier download
                            // record stays as it was.
                            dismissHttpLoadingDialog();
                        }
                    });
                    downLoadFileUtil.startDownload();

                }
            } else if (FusionAction.ConfigActionType.GET_DEVICE_CONFIG == request.getActionId()) {
                // An empty list saves nothing, so previously stored lists stay in place.
                ArrayList<DeviceInfo> list = (ArrayList<DeviceInfo>) response.getResultData();
                LogUtils.a("全部品牌---> "+Arrays.toString(list.toArray()));
                if (list.size() > 0) {
                    //将数据存储到本地
                    String deviceListJson = new Gson().toJson(list);
                    Toast.makeText(this,"更新品牌库成功",Toast.LENGTH_SHORT).show();
                    //1.初始化设备类型
                    ArrayList<LocalDevTypeInfo> typeList = new ArrayList<>();
                    // Builds one type entry per device, copying its id and type id, with
                    // device_type set to the "please select" placeholder until the user chooses.
                    for (int i = 0; i < list.size(); i++) {
                        LocalDevTypeInfo typeInfo = new LocalDevTypeInfo();
                        typeInfo.device_id = list.get(i).id;
                        typeInfo.type_id = list.get(i).deviceType;
                        typeInfo.device_type = "请选择";
                        typeList.add(typeInfo);
                    }
                    String typelistJson = new Gson().toJson(typeList);
                    // The type list is stored under "typelist" and the full device list under
                    // "deviceList", the key the scene row reads.
                    shareUtils.saveData("typelist",typelistJson);

                    //2.保存到本地
                    shareUtils.saveData("deviceList", deviceListJson);
                }
            }
        } else {
            show(response.getResultDesc());
        }
    }

    private static String path;
    private final int RESULT_LOAD_IMAGE = 1;
    private FileName fileObject;
    private ShareUtils shareUtils;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful image pick with data is handled; any other result, including a
        // cancelled picker, shows the "no image selected" toast.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            try {
                Uri originalUri = data.getData();
                ContentResolver resolver = getContentResolver();
                // The bitmap is decoded before the old file is deleted, so a failed decode jumps
                // to the catch and leaves the current background untouched.
                Bitmap mBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                //删除原来的（新图片解码成功之后）
                //获取路径
                String bg_path = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;
                File file = new File(bg_path);
                file.delete();
                //重置为空
                DeviceInfoPreferences.getInstance().setDeviceInfoBg_path("");

                Logger.e("bm : " + mBitmap);
                // Asks the content provider for the picked image's file path; that path is used
                // for display, while a copy is what gets stored.
                Cursor cursor = resolver.query(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
                //保存图片到本地
                String fileName = System.currentTimeMillis() + ".png";
                String filePath = FileUtils.getCachePath() + fileName;
                checkAndSaveBitmapToFile(mBitmap, FileUtils.getCachePath(), fileName);
                DeviceInfoPreferences.getInstance().setDeviceInfoBg_path(filePath);
                //更新背景图片
                RequestOptions options = new RequestOptions()
                        .optionalCenterCrop()
                        .placeholder(R.drawable.background);
                // Shows the picked image at once, then Glide swaps in the blurred version, the
                // same two steps that onResume uses.
                ll_bg.setBackground(Drawable.createFromPath(path));
                Glide.with(MoreActivity.this).asBitmap()
                        .load(path)
                        .apply(options)
                        .apply(bitmapTransform(new GlideBlurformation(MoreActivity.this)))
                        .into(
                                new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                        ll_bg.setBackground(drawable);
                                    }
                                }
                        );
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                show("更换背景失败");
            } catch (IOException e) {
                e.printStackTrace();
                show("更换背景失败");
            }
        } else {
            Toast.makeText(getApplicationContext(), "没有选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /** Compares dotted versions part by part, numeric parts as numbers (1.0.10 is above 1.0.9). */
    private static int compareVersion(String a, String b) {
        // Parts missing from the shorter string count as "0", so "2.1" against "2.1.0" returns 0.
        // If either part is not all digits the pair is compared as strings, so "1.b" against "1.a"
        // is positive. The first differing part decides the result.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int d = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * On API 23 and above, a missing write permission only starts the permission request with
     * REQUEST_WRITE and returns without writing the file; older APIs write directly.
     */
    public void checkAndSaveBitmapToFile(Bitmap mBitmap, String dirPath, String fileName) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE);
                } else {
                    saveBitmapToFile(mBitmap, dirPath, fileName);
                }
            } else {

            saveBitmapToFile(mBitmap, dirPath, fileName);
            }
    }

    /**
     * Creates the directory if needed, removes any existing file of the same name, then writes the
     * bitmap as PNG. PNG is lossless, so the quality value 80 has no effect. Returns the target
     * file.
     */
    public static File saveBitmapToFile(Bitmap mBitmap, String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        dir.createNewFile();
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Logger.e("mBitmap : " + mBitmap);
        mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fout);
        try {
            fout.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
