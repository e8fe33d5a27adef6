/*
 * Runs a settings screen that lists stored devices and moves per-device brand configuration and
 * code files between local storage, a download server and the connected host. initViews binds the
 * list to the adapter, initData seeds the local "typelist", and onResume redraws the background
 * and reloads rows. Button clicks start three flows: fetch the host's configuration over short
 * TCP, download each configured entry's file into the driver cache, or upload the configuration
 * and then the cached files. Every TCP reply returns through onProcessTcpShortResult. The upload
 * flow runs in a fixed order: configuration message, then an FTP upload of the cache directory,
 * then a code-table message built from fileObject.
 */
package com.cyneza.danao.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.StringUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.adapter.DeviceAdapter;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.common.FusionConfig;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.ConfigTable;
import com.cyneza.danao.model.DeviceInfo;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.FileName;
import com.cyneza.danao.model.LocalDevTypeInfo;
import com.cyneza.danao.model.MessageTypeBaseResponse;
import com.cyneza.danao.model.MessageType_Request_Configuration_Response;
import com.cyneza.danao.model.MessageType_Request_HW_SW_Version_Response;
import com.cyneza.danao.utils.FileUtils;
import com.cyneza.danao.utils.FtpManager;
import com.cyneza.danao.utils.GlideBlurformation;
import com.cyneza.danao.utils.MyLog;
import com.raltero.apkdl.DownLoadFileUtil;
import com.raltero.apkdl.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class SettingDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingBrandActivity";
    /**
     * Backs the adapter directly; refreshConfigDev replaces its contents in place, so the adapter
     * keeps the same reference and only needs a notify.
     */
    private ArrayList<DeviceInfo> list = new ArrayList<>();
    private RecyclerView recycleview;
    private DeviceAdapter deviceAdapter;
    private ConstraintLayout ll_bg;
    private TextView title;
    private Button LButton, btnCheck, btnDownloadDrive, btnUploadToHost;
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_WRITE = 1;
    private ArrayList<DeviceInfo> devicelist = new ArrayList<>();
    private ShareUtils shareUtils;
    /**
     * Counts downloads started in the current run; read by every download callback to tell when
     * the last one has finished.
     */
    private int fileSize = 0;
    /**
     * Counts finished downloads, successes and failures alike; when it reaches fileSize the run is
     * over.
     */
    private int tryToDownloadSize = 0;
    /**
     * Counts successful downloads only; fileSize minus this gives the failure count in the summary
     * toast.
     */
    private int downloadedSize = 0;
    private int myStep = 0;
    /**
     * Built when upload is clicked: one remote path per configured entry. The FTP progress
     * callback and the code-table reply both read it later, so it must be set before either
     * arrives.
     */
    private FileName fileObject;

    @Override
    protected void onResume() {
        super.onResume();
        // An empty path shows the bundled background; otherwise the raw image is set at once and
        // later replaced by a blurred copy.
        String bg_path = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;
        if (StringUtils.isEmpty(bg_path)) {
            ll_bg.setBackgroundResource(R.drawable.background);
        } else {
            RequestOptions requestOptions = new RequestOptions().
                    optionalCenterCrop().
                    placeholder(R.drawable.background);
            // Shows the unblurred file straight away, so the screen is not blank while Glide
            // decodes and blurs the bitmap asynchronously.
            ll_bg.setBackgroundDrawable(Drawable.createFromPath(bg_path));
            Glide.with(this)
                    .asBitmap()
                    .load(bg_path)
                    .apply(requestOptions)
                    .apply(RequestOptions.bitmapTransform(new GlideBlurformation(this)))//高斯模糊处理
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            BitmapDrawable drawable = new BitmapDrawable(resource);
                            // Replaces the raw image with the blurred bitmap once Glide delivers
                            // it.
                            ll_bg.setBackgroundDrawable(drawable);
                        }
                    });


        }
        // Reloads rows on each resume, so changes made in ChooseBrandActivity show when the user
        // returns. It needs shareUtils and deviceAdapter to be set already.
        refreshConfigDev();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android may deliver empty result arrays when the request is interrupted, hence the
        // length check. Only the first entry is read because one permission is requested.
        if (requestCode == REQUEST_WRITE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downLoadSelectedDriver();
        }
    }

    private void refreshConfigDev() {
        // A null or empty store leaves the current rows as they are rather than clearing them.
        devicelist = shareUtils.getAllDevices("deviceList");
        if (devicelist != null && devicelist.size() > 0) {
            list.clear();
            list.addAll(devicelist);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_setting_device);

        recycleview = findViewById(R.id.recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycleview.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list instance that refreshConfigDev and the item click handler
        // use.
        deviceAdapter = new DeviceAdapter(R.layout.item_device, list);

        recycleview.setAdapter(deviceAdapter);

        //背景界面
        ll_bg = findViewById(R.id.ll_bg);
        LButton = findViewById(R.id.LButton);
        btnCheck = findViewById(R.id.btnCheck);
        btnDownloadDrive = findViewById(R.id.btnDownloadDrive);
        btnUploadToHost = findViewById(R.id.btnUploadToHost);
        title = findViewById(R.id.title);
        title.setText("设置");

        LButton.setText("");
        LButton.setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        btnDownloadDrive.setOnClickListener(this);
        btnUploadToHost.setOnClickListener(this);
        // Only builds the dialog; the click handlers show and dismiss it.
        createLoadingDialog(SettingDeviceActivity.this, false, "处理中...");
    }


    @Override
    protected void initEvents() {
        recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                Intent intent = new Intent(SettingDeviceActivity.this, ChooseBrandActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes list, which is the adapter's data, so it matches the row
                // that was tapped.
                intent.putExtra("deviceId", list.get(i).id);
                intent.putParcelableArrayListExtra("brandList", list.get(i).Brand);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initData() {
        // Every later read of stored device lists goes through this instance, so it has to exist
        // before onResume calls refreshConfigDev.
        shareUtils = new ShareUtils(this);
        ArrayList<DeviceInfo> deviceInfoList = shareUtils.getAllDevices("deviceList");

        if (deviceInfoList != null && deviceInfoList.size() != 0) {
            ArrayList<LocalDevTypeInfo> typeInfoArrayList = shareUtils.getMyDeviceType("typelist");
            // The typelist is seeded only when none is stored, so existing entries are kept. For
            // example, three stored devices and an empty typelist give three placeholder entries
            // saved as JSON. port_id is not set here, so these entries are left out of download
            // and upload until a host configuration reply marks them.
            if (typeInfoArrayList.isEmpty()) {
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    //初始 本地设备 类型信息
                    LocalDevTypeInfo info = new LocalDevTypeInfo();
                    info.device_id = deviceInfoList.get(i).id;
                    info.type_id = deviceInfoList.get(i).deviceType;
                    info.device_type = "请选择";
                    typeInfoArrayList.add(info);
                }
                String typelistJson = new Gson().toJson(typeInfoArrayList);
                shareUtils.saveData("typelist", typelistJson);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LButton:
                finish();
                break;
            case R.id.btnCheck:
                // An empty serial number means no host information is stored, so the user is asked
                // to connect before any TCP request is sent.
                if (TextUtils.isEmpty(DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber)) {
                    show("请先连接主机");

                } else {
                    showLoadingDialog();
                    getDevConfigFromHost(); //从主机更新 设置信息

                }
                break;
            case R.id.btnDownloadDrive:

                // Storage is a runtime permission only from API 23; on older versions it is
                // granted at install, so the download starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The download starts in onRequestPermissionsResult once storage is
                        // granted.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE);
                    } else {
                        //You already have permission
                        downLoadSelectedDriver();
                    }
                } else {
                    downLoadSelectedDriver();
                }

                break;
            case R.id.btnUploadToHost:
                if (TextUtils.isEmpty(DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber)) {
                    show("请先连接主机");

                } else {
                    // shouleShowOutOfTime belongs to the base class and is set before the request
                    // goes out.
                    shouleShowOutOfTime = true;
                    showLoadingDialog();
                    ArrayList<LocalDevTypeInfo> typeInfoArrayList = shareUtils.getMyDeviceType("typelist");
                    ConfigTable sendConfigTabel;
                    fileObject = new FileName();
                    fileObject.fileList = new ArrayList<>();
                    sendConfigTabel = new ConfigTable();
                    sendConfigTabel.configTable = new ArrayList<ConfigTable.ConfigTableBean>();
                    // A stored typelist with no entry marked port_id > 0 still sends an empty
                    // configuration table. Only a missing or empty list takes the else branch.
                    if (typeInfoArrayList != null && typeInfoArrayList.size() > 0) {
                        for (int i = 0; i < typeInfoArrayList.size(); i++) {

                            // Only entries matched in a host configuration reply, which sets
                            // port_id to 1, go into the table and the file list.
                            if (typeInfoArrayList.get(i).port_id > 0) {
                                ConfigTable.ConfigTableBean item = new ConfigTable.ConfigTableBean();

                                item.portName = typeInfoArrayList.get(i).portName;
                                item.brand = typeInfoArrayList.get(i).brand;
                                item.device = typeInfoArrayList.get(i).device;
                                item.deviceType = typeInfoArrayList.get(i).type_id;
                                item.fileName = typeInfoArrayList.get(i).fileName;

                                sendConfigTabel.configTable.add(item);
                                // Keeps the segment after the first slash as the remote file name.
                                // For example, a fileName of "dir/tv.txt" adds
                                // "update/codeTable/tv.txt".
                                String[] fileName = typeInfoArrayList.get(i).fileName.split("/");
                                fileObject.fileList.add("update/codeTable/" + fileName[1]);
                            }
                        }
                        //js 对像
                        JsonObject data = new Gson().toJsonTree(sendConfigTabel).getAsJsonObject();
                        // The reply arrives as MessageType_Uptate_Configuration_Response; if it
                        // succeeds, the cached files are uploaded over FTP.
                        processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Uptate_Configuration, data, new TypeToken<MessageTypeBaseResponse>() {
                        });
                    } else {
                        dismissLoadingDialog();
                        Toast.makeText(SettingDeviceActivity.this, "请先在设置页面选择设备品牌", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }


    private void getDevConfigFromHost() {
        //js 对像 默认 为空
        JsonObject data = new JsonObject();
        // The configuration request carries an empty JSON body. The reply is parsed as
        // MessageType_Request_Configuration_Response and rebuilds the typelist.
        processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Request_Configuration, data, new TypeToken<MessageType_Request_Configuration_Response>() {
        });

    }

    @Override
    protected void onProcessTcpShortResult(Request request, Response response) {
        super.onProcessHttpResult(request, response);
        // Both dialogs are dismissed before the result is checked, so any reply, even a failed
        // one, ends the spinner.
        dismissLoadingDialog();
        dismissHttpLoadingDialog();
        // A non-zero result code shows the server's description and skips the branch for that
        // message type.
        if (response.getResultCode() != 0) {
            show(response.getResultDesc());
            return;
        }
        switch (response.getResponseId()) {
            case FusionAction.TcpActionType.MessageType_Request_Configuration_Response: {
                MessageType_Request_Configuration_Response resObject = (MessageType_Request_Configuration_Response) response.getResultData();
                shareUtils = new ShareUtils(this);
                ArrayList<DeviceInfo> deviceInfoList = shareUtils.getAllDevices("deviceList");
                if (deviceInfoList == null || deviceInfoList.size() == 0) {
                    show("请先同步同步最新品牌库");
                    return;
                }
                MyLog.e(TAG, "deviceInfoList-->  " + deviceInfoList.toString());

                // The typelist is rebuilt from scratch from deviceList, so entries saved earlier,
                // including local brand choices, are replaced by this reply.
                ArrayList<LocalDevTypeInfo> typeInfoArrayList = new ArrayList<>();
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    //初始 本地设备 类型信息
                    LocalDevTypeInfo info = new LocalDevTypeInfo();
                    info.device_id = deviceInfoList.get(i).id;
                    info.type_id = deviceInfoList.get(i).deviceType;
                    info.device_type = "请选择";
                    typeInfoArrayList.add(info);
                }
                // Each local entry is compared against every host row by device type. All matches
                // copy their fields and set port_id to 1, so with duplicate rows the last one
                // wins. For example, local types A and B with a host row only for B leave A
                // unmarked, and A is then skipped by download and upload.
                for (int i = 0; i < typeInfoArrayList.size(); i++) {
                    for (int n = 0; n < resObject.configTable.size(); n++) {
                        if (typeInfoArrayList.get(i).type_id.equals(resObject.configTable.get(n).deviceType)) {
                            typeInfoArrayList.get(i).brand = resObject.configTable.get(n).brand;
                            typeInfoArrayList.get(i).device = resObject.configTable.get(n).device;
                            typeInfoArrayList.get(i).fileName = resObject.configTable.get(n).fileName;
                            typeInfoArrayList.get(i).portName = resObject.configTable.get(n).portName;
                            typeInfoArrayList.get(i).port_id = 1;
                        }
                    }
                }
                String typelistJson = new Gson().toJson(typeInfoArrayList);
                shareUtils.saveData("typelist", typelistJson);
                Toast.makeText(SettingDeviceActivity.this, "获取品牌配置成功", Toast.LENGTH_SHORT).show();
                refreshConfigDev();
            }
            break;
            case FusionAction.TcpActionType.MessageType_Request_HW_SW_Version_Response: {
                // The version reply is copied into a DeviceInformation and stored. A cast or field
                // failure is only logged, so nothing is saved in that case.
                if (response.getResultData() != null) {
                    try {

                        MessageType_Request_HW_SW_Version_Response resObject = (MessageType_Request_HW_SW_Version_Response) response.getResultData();

                        DeviceInformation myDevice = new DeviceInformation();
                        myDevice.HWversion = resObject.HWVersion;
                        myDevice.SWversion = resObject.SWVersion;
                        myDevice.serialnumber = resObject.serialNumber;
                        myDevice.HWType = resObject.HWType;
                        DeviceInfoPreferences.getInstance().setDeviceInfoVersion(myDevice);


                    } catch (Exception ex) {
                        LogUtils.a(ex.getLocalizedMessage());
                    }

                }
            }
            break;
            case FusionAction.TcpActionType.MessageType_Uptate_Configuration_Response: {

                MessageTypeBaseResponse returnObject = (MessageTypeBaseResponse) response.getResultData();

                // Only returnX 0 continues the chain; any other value ends it without a message
                // because the dialog is already dismissed.
                if (returnObject.getReturnX() == 0) {

                    // The driver cache holds what the last download run saved, since each run
                    // empties it first. Only regular files are sent; subdirectories are skipped,
                    // and a missing directory yields an empty list.
                    File[] files = new File(FileUtils.getDriverCachePath()).listFiles();
                    LinkedList<File> list = new LinkedList<>();
                    if (files != null && files.length > 0) {
                        for (int n = 0; n < files.length; n++) {
                            if (!files[n].isDirectory()) {
                                list.add(files[n]);
                            }
                        }
                    }
                    LogUtils.a("upLoadBrand list-> " + list.toString());
                    upLoadBrand(list, "update/codeTable/");

                }
            }
            break;
            case FusionAction.TcpActionType.MessageType_Uptate_CodeTable_Response:
                LogUtils.a(response.toString());

                MessageTypeBaseResponse returnObject = (MessageTypeBaseResponse) response.getResultData();

                if (returnObject.getReturnX() == 0) {

                    // The count comes from fileObject, which holds the paths built at upload time,
                    // not the number of files FTP actually sent.
                    Toast.makeText(SettingDeviceActivity.this, "成功上传" + fileObject.fileList.size() + "个文件", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void upLoadBrand(LinkedList<File> myfileList, String path) {

        // The host address is read on the calling thread before the worker starts.
        DeviceInformation deviceInfo = DeviceInfoPreferences.getInstance().getDeviceInfo();
        // FTP transfer is network I/O, which Android does not allow on the main thread. A failed
        // connection or file, or an IOException, is shown to the user.
        new Thread(new Runnable() {
            @Override
            public void run() {

                FtpManager ftpManager = null;
                try {
                    // The constructor and the upload can throw IOException; the catch below
                    // reports it on the UI thread.
                    ftpManager = new FtpManager(deviceInfo.host);
                    ftpManager.uploadMultiFile(myfileList, path, new FtpManager.UploadProgressListener() {
                        @Override
                        public void onUploadProgress(String currentStep, long uploadSize, File file) {
                            if (file != null) {
                                LogUtils.a("uploadSize = " + uploadSize + ", upLoadBrand:" + currentStep + ",fileName = " + file.toString());
                            }
                            // Any step other than success is shown as a toast. It must be posted
                            // to the UI thread because this callback runs on the worker.
                            if (!FusionConfig.FTP_UPLOAD_SUCCESS.equals(currentStep)) {
                                runOnUiThread(() -> show(currentStep));
                            }
                            // Sends the code-table message once uploadSize + 1 equals the number
                            // of paths in fileObject. For example, three paths trigger it on the
                            // callback that reports uploadSize 2. The send happens from the worker
                            // thread.
                            if (fileObject.fileList.size() == (int) (uploadSize + 1)) {
                                JsonObject data = new Gson().toJsonTree(fileObject).getAsJsonObject();
                                processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Uptate_CodeTable, data, new TypeToken<MessageTypeBaseResponse>() {
                                });
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> show("上传异常"));
                }
            }
        }).start();
    }


    private void downLoadSelectedDriver() {
        // Creates and shows a fresh loading dialog each time, because this method can also be
        // reached from the permission callback.
        createLoadingDialog(SettingDeviceActivity.this, false, "处理中...");
        showLoadingDialog();
        File saveDriverDir = new File(FileUtils.getDriverCachePath());
        ArrayList<LocalDevTypeInfo> typeInfoArrayList = shareUtils.getMyDeviceType("typelist");
        // Empties the cache first, so a later upload sends only the files from this run.
        deleteAllFiles(saveDriverDir);
        // The counters are reset before any download starts, because the callbacks compare them to
        // detect the last completion.
        fileSize = 0;
        tryToDownloadSize = 0;
        downloadedSize = 0;
        if (typeInfoArrayList.size() > 0) {
            for (int i = 0; i < typeInfoArrayList.size(); i++) {

                if (typeInfoArrayList.get(i).port_id > 0) {
                    // The remote file name is appended unchanged to a fixed download base URL.
                    String downUrl = "https://www.files.example/Uploads/Download/CodeFile/" + typeInfoArrayList.get(i).fileName;

                    // The counter goes up before the download starts, so fileSize holds the number
                    // of downloads launched by the loop.
                    fileSize++;
                    new DownLoadFileUtil(this, downUrl, saveDriverDir.toString(), new DownloadListener() {
                            @Override
                            public void onDownLoadSuccess(String filePath) {
                                // The dialog is dismissed on the first completion, not the last
                                // one.
                                dismissLoadingDialog();
                                tryToDownloadSize++;
                                downloadedSize++;

                                LogUtils.a("onDownLoadSuccess:fileSize = " + fileSize + ",tryToDownloadSize = " + tryToDownloadSize + ",downloadedSize = " + downloadedSize);

                                // The summary appears only on the last completion. For example,
                                // four downloads with three successes end with tryToDownloadSize 4
                                // and downloadedSize 3, so the message reports one failure.
                                if (tryToDownloadSize == fileSize) {
                                    if (downloadedSize == tryToDownloadSize) {
                                        Toast.makeText(SettingDeviceActivity.this, "下载成功" + downloadedSize + "个文件", Toast.LENGTH_SHORT).show();
                                    } else {

                                        int failedCount = fileSize - downloadedSize;
                                        Toast.makeText(SettingDeviceActivity.this, "下载成功" + downloadedSize + "个文件, 另有" + failedCount + "个文件下载失败，请联系驱动文件管理员", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onDownLoadFailure(int downLoadFailureCode) {

                                dismissLoadingDialog();
                                // A failure counts as finished but not as downloaded, so the
                                // summary can still fire from this callback.
                                tryToDownloadSize++;

                                if (tryToDownloadSize == fileSize) {
                                    if (downloadedSize == tryToDownloadSize) {
                                        Toast.makeText(SettingDeviceActivity.this, "下载成功" + downloadedSize + "个文件", Toast.LENGTH_SHORT).show();
                                    } else {

                                        int failedCount = fileSize - downloadedSize;
                                        Toast.makeText(SettingDeviceActivity.this, "下载成功" + downloadedSize + "个文件, 另有" + failedCount + "个文件下载失败，请联系驱动文件管理员", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void updateProgress(int progress) {

                            }

                            @Override
                            public void getFileSize(int fileSize) {
                            }
                        }
                    ).startDownload();
                }
            }

            // When no entry has port_id > 0, no download started, so the dialog is closed here
            // instead of by a callback.
            if (fileSize == 0) {
                ToastUtils.showShort("没有要下载的驱动");
                dismissLoadingDialog();
            }
        }

    }


    /**
     * 删除目录下所有文件
     */
    public static void deleteAllFiles(File root) {
        // listFiles returns null when root is not a directory or cannot be read, and then nothing
        // happens. Only the contents are removed; root itself stays.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                // Subdirectories are emptied first because File.delete only removes empty
                // directories. The result of delete is not checked.
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) {
                        // For a plain file the recursive call finds no listing and returns, and
                        // then the file itself is deleted.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }

}
