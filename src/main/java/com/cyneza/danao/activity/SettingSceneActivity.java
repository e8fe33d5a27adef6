/*
 * Shows the scene list saved in preferences under "sceneList" and keeps it in step with the host
 * gateway. The user can open, add, copy and delete scenes, upload the whole scene set to the host
 * over a short TCP request, or download it again. The list shown is `adapterList`, which the
 * adapter and the activity share; each edit is saved back as JSON and `onResume` reloads it.
 * `autoRefreshSceneData` starts three fetches: device configuration over TCP, the scene file over
 * FTP, and driver files over FTP. TCP replies come back through `onProcessTcpShortResult`, which
 * turns the configuration reply into the "typelist" entries that the driver download reads.
 */
package com.cyneza.danao.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.adapter.SceneAdapter;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.DeviceInfo;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.LocalDevTypeInfo;
import com.cyneza.danao.model.MessageTypeBaseResponse;
import com.cyneza.danao.model.MessageType_Request_Configuration_Response;
import com.cyneza.danao.model.SceneInfo;
import com.cyneza.danao.model.SceneInfoDto;
import com.cyneza.danao.utils.FileUtils;
import com.cyneza.danao.utils.FtpManager;
import com.cyneza.danao.utils.GlideBlurformation;
import com.cyneza.danao.utils.LoadingDialog;
import com.cyneza.danao.utils.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SettingSceneActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "SettingSceneActivity";

    private RecyclerView rvScene;
    private SceneAdapter adapter;
    private Button LButton;

    private ShareUtils shareUtils;
    private LinearLayout ll_bg;
    private LoadingDialog loadingDialog;
    /**
     * Holds the list last read from preferences; its items are copied into `adapterList` rather
     * than shown directly.
     */
    private ArrayList<SceneInfo> sceneInfos = new ArrayList<>();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_setting_scene);
        // `adapterList` is set by its field initializer before `initViews` runs, so the adapter
        // holds that same list object; later code changes it in place and calls
        // `notifyDataSetChanged`.
        adapter = new SceneAdapter(adapterList);
        rvScene = findViewById(R.id.rv_scene);
        rvScene.setLayoutManager(new LinearLayoutManager(this));
        rvScene.setAdapter(adapter);
        ll_bg = findViewById(R.id.ll_bg);
        LButton = findViewById(R.id.LButton);
        LButton.setText("");
        LButton.setOnClickListener(this);
        findViewById(R.id.btnAddScene).setOnClickListener(this);
        findViewById(R.id.btnUpload).setOnClickListener(this);
        findViewById(R.id.btnDownload).setOnClickListener(this);
        shareUtils = new ShareUtils(this);
    }

    @Override
    protected void initEvents() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(SettingSceneActivity.this, SettingSceneDetailActivity.class);
                // Sends the tapped scene to the detail screen. Because `onResume` reloads from
                // preferences, whatever that screen stores under "sceneList" shows when the user
                // returns.
                intent.putExtra("sceneInfo", adapterList.get(position));
                startActivity(intent);
            }
        });
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                showDeleteActionDialog(position);
                // Returning true consumes the long press, so it is not also handled as a plain
                // click.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // The first load of the screen fetches from the host; later visits only reload the local
        // copy in `onResume`.
        autoRefreshSceneData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceInformation activeDevice = DeviceInfoPreferences.getInstance().getDeviceInfo();
        String bg_path = activeDevice.bg_path;
        // With no custom background path, the bundled background drawable is used and no image
        // loading starts.
        if (StringUtils.isEmpty(bg_path)) {
            ll_bg.setBackgroundResource(R.drawable.background);
        } else {
            RequestOptions options = new RequestOptions()
                    .optionalCenterCrop() //让图片的长或宽充满当前控件
                    .placeholder(R.drawable.background)//加载成功之前占位图
                    ;
            // Decodes the file directly so a background shows at once, while Glide loads and blurs
            // it off the main thread.
            ll_bg.setBackgroundDrawable(Drawable.createFromPath(bg_path));
            Glide.with(this).asBitmap().load(bg_path).apply(options).apply(
                    RequestOptions.bitmapTransform(new GlideBlurformation(this)))
                    .into(new SimpleTarget<Bitmap>() {
                              @Override
                              public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                  // Once the blurred bitmap has loaded, it replaces the background
                                  // set above.
                                  BitmapDrawable bd = new BitmapDrawable(resource);
                                  ll_bg.setBackgroundDrawable(bd);
                              }
                          }
                    );
        }

        // Runs on every resume, so the list reflects whatever is saved after returning from the
        // detail or add screen.
        refreshScene();

    }

    /**
     * Clears and refills `adapterList` in place instead of replacing it, because the adapter keeps
     * the reference it got in `initViews`.
     */
    private void refreshScene() {
        sceneInfos = shareUtils.getMySceneList("sceneList");
        adapterList.clear();
        adapterList.addAll(sceneInfos);
        adapter.notifyDataSetChanged();
    }

    private void showDeleteActionDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请选择操作").setPositiveButton("复制场景", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Caps the list at 20 scenes: with 19 a copy is allowed and makes 20; with 20 it
                // is refused.
                if (adapterList.size() >= 20) {
                    show("场景数量请不要超过20条");
                    return;
                }
                SceneInfo sceneInfo = new SceneInfo();
                // The copy gets a `modeid` 10 above the last scene's, so if the last id is 30 the
                // copy gets 40; it keeps the source's steps and name plus a suffix.
                sceneInfo.setModekey(0);
                sceneInfo.setMode_name(adapterList.get(position).getMode_name() + "的副本");
                sceneInfo.setSteps(adapterList.get(position).getSteps());
                sceneInfo.setModeid(adapterList.get(adapterList.size() - 1).getModeid() + 10);
                adapterList.add(sceneInfo);
                adapter.notifyDataSetChanged();
                // Re-reads the stored DTO and swaps in only its `mode_list`, so other fields of
                // the saved DTO are written back as they were.
                SceneInfoDto scene = shareUtils.getMySceneListDto("sceneList");
                scene.setMode_list(adapterList);
                shareUtils.saveData("sceneList", new Gson().toJson(scene));
            }
        }).setNegativeButton("删除场景",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes by the position captured at the long press, then saves the whole
                        // list in the same way as the copy branch.
                        adapterList.remove(position);
                        adapter.notifyDataSetChanged();
                        SceneInfoDto scene = shareUtils.getMySceneListDto("sceneList");
                        scene.setMode_list(adapterList);
                        shareUtils.saveData("sceneList", new Gson().toJson(scene));
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LButton:
                finish();
                break;
            case R.id.btnAddScene:
                // Uses the same 20-scene cap as copying, checked before the detail screen opens
                // for a new scene.
                if (adapterList.size() >= 20) {
                    show("场景数量请不要超过20条");
                    return;
                }
                startActivity(SettingSceneDetailActivity.class);
                break;
            case R.id.btnDownload:
                // 从ftp获取场景配置
                if (TextUtils.isEmpty(DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber)) {
                    show("请先连接主机");
                    return;
                }
                // Download reruns the full refresh, so device configuration and drivers are
                // fetched along with the scenes.
                autoRefreshSceneData();
                break;
            case R.id.btnUpload:
                if (TextUtils.isEmpty(DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber)) {
                    show("请先连接主机");
                    return;
                }
                // 上传场景
                SceneInfoDto allScene = shareUtils.getMySceneListDto("sceneList");
                // A null DTO means no scene set has been saved yet, so nothing is sent.
                if (allScene == null) {
                    show("请先配置场景");
                    return;
                }
                String write = new Gson().toJson(allScene);
                // 控制大小不能超过50kb
                MyLog.e(TAG, "=====SceneInfoDto size = " + write.getBytes().length);
                MyLog.e(TAG, "=====SceneInfoDto  = " + allScene.toString());
                // The limit is 50 × 1024 = 51200 bytes of serialized JSON; a 51201-byte payload is
                // refused before any request is made.
                if (write.getBytes().length > 1024 * 50) {
                    show("场景配置文件太大了，请先删除部分场景或动作");
                    return;
                }

                // 上传场景和动作到网关
                JsonObject json = new Gson().toJsonTree(allScene).getAsJsonObject();
                processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Uptate_Mode_Cfg, json, new TypeToken<MessageTypeBaseResponse>() {
                });

                break;
        }
    }

    /**
     * The loading dialog closes on a 2-second timer, whatever the state of the fetches. The
     * fetches start 200 ms in, on the thread that created the Handler, and each FTP download runs
     * on its own new thread.
     */
    private void autoRefreshSceneData() {
        // 查询当前从网关获取设备的配置信息，解析出来
        loadingDialog = new LoadingDialog(this, "获取中,请稍候...");
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadingDialog.dismiss();
            }
        }, 2 * 1000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 从网关获取关于设备列表的信息
                getDevConfigFromHost();
                // 从ftp获取场景配置
                getSceneConfigFromHostByFtp();
                // 下载驱动配置到本地
                getDriveConfigFromFtp();
            }
        }, 200);
    }

    /**
     * Request code passed with the storage permission request. On the path where permission is
     * missing, this method only makes the request and starts no download.
     */
    private final int REQUEST_WRITE = 1;
    /** Downloads of a file per fetch: an empty or unreadable file is fetched again up to this count. */
    private static final int FTP_TRIES = 3;

    private void getSceneConfigFromHostByFtp() {
        // Runtime permission checks apply only from Android 6.0 (API 23); older versions download
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE);
            } else {
                downloadSceneFromFtp(FTP_TRIES);
            }
        } else {
            downloadSceneFromFtp(FTP_TRIES);
        }
    }

    /**
     * Each attempt runs on a new thread, and `tries` counts the attempts left. Starting from
     * `FTP_TRIES` = 3, an empty or unreadable file leads to attempts with 3, then 2, then 1, after
     * which `tries > 1` is false and it stops. A failure to connect or download is caught by the
     * outer catch and only logged, with no retry.
     */
    private void downloadSceneFromFtp(int tries) {

        // 先从ftp获取场景的配置
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInformation deviceInfo = DeviceInfoPreferences.getInstance().getDeviceInfo();
                try {
                    // The file is saved under the cache path with the same name as on the host, so
                    // each download overwrites the previous one.
                    String cachePath = FileUtils.getCachePath();
                    FtpManager ftpManager = new FtpManager(deviceInfo.host);
                    ftpManager.downloadSingleFile("IVC/codeTable/mode_cfg_user.data", cachePath, "mode_cfg_user.data", new FtpManager.DownLoadProgressListener() {
                        @Override
                        public void onDownLoadProgress(String currentStep, long downProcess, File file) {
                            // Only the success step is acted on; other progress reports from the
                            // listener are ignored.
                            if (currentStep.equals("ftp文件下载成功")) {
                                // An empty downloaded file starts the whole download again on a
                                // new thread, while tries are left.
                                if (file.length() == 0) {
                                    if (tries > 1) {
                                        downloadSceneFromFtp(tries - 1);
                                    }
                                } else {
                                    MyLog.e(TAG, "file length = " + file.length());
                                    try {
                                        String content = readFileFromSdcard(file);
                                        // Gson returns null for empty content, such as the empty
                                        // string `readFileFromSdcard` returns on a read error;
                                        // then nothing is saved, but the toast and reload still
                                        // run. Malformed JSON throws and goes to the retry in the
                                        // catch below.
                                        SceneInfoDto sceneInfoDto = new Gson().fromJson(content, SceneInfoDto.class);
                                        if (sceneInfoDto != null) {
                                            shareUtils.saveData("sceneList", new Gson().toJson(sceneInfoDto));
                                        }
                                        // The toast and the list are shown on the UI thread: a Toast
                                        // needs a Looper, and the list drives the RecyclerView
                                        // adapter.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SettingSceneActivity.this, "获取场景配置成功", Toast.LENGTH_SHORT).show();
                                                refreshScene();
                                            }
                                        });
                                    } catch (Exception e) {
                                        MyLog.e(TAG, "报错了，再请求downloadSceneFromFtp");
                                        if (tries > 1) {
                                            downloadSceneFromFtp(tries - 1);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Sizes the buffer from `available()`, fills it with one `read`, and decodes it as UTF-8. Any
     * exception is logged and the empty initial content is returned instead of thrown.
     */
    public String readFileFromSdcard(File file) throws IOException {
        String content = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            int length = fileInputStream.available();
            byte[] buffer = new byte[length];
            fileInputStream.read(buffer);
            content = new String(buffer, "UTF-8");
            fileInputStream.close();
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
        }
        return content;
    }

    @Override
    protected void onProcessTcpShortResult(Request request, Response response) {
        super.onProcessHttpResult(request, response);
        dismissLoadingDialog();
        dismissHttpLoadingDialog();
        if (response.getResultCode() != 0) {
            show(response.getResultDesc());
            return;
        }
        if (FusionAction.TcpActionType.MessageType_Uptate_Mode_Cfg_Response == response.getResponseId()) {
            show("成功更新场景到主机");
        } else if (FusionAction.TcpActionType.MessageType_Request_Configuration_Response == response.getResponseId()) {
            MessageType_Request_Configuration_Response data = (MessageType_Request_Configuration_Response) response.getResultData();

            // Building the device type list needs the brand library stored under "deviceList"; if
            // it is missing or empty the user is prompted and "typelist" stays as it was.
            shareUtils = new ShareUtils(this);
            ArrayList<DeviceInfo> deviceInfoList = shareUtils.getAllDevices("deviceList");
            if (deviceInfoList == null || deviceInfoList.size() == 0) {
                show("请先同步同步最新品牌库");
                return;
            }

            // One entry per stored device, keyed by device id and type, with a placeholder display
            // type until the user picks one.
            ArrayList<LocalDevTypeInfo> devLists = new ArrayList<LocalDevTypeInfo>();

            for (int i = 0; i < deviceInfoList.size(); i++) {
                LocalDevTypeInfo info = new LocalDevTypeInfo();
                info.device_id = deviceInfoList.get(i).id;
                info.type_id = deviceInfoList.get(i).deviceType;
                info.device_type = "请选择";
                devLists.add(info);
            }

            // Matches each device's type against the host's config table; if several rows match,
            // the last one wins. Example: devices of types A and B with only A in the table leaves
            // B's device null, so the driver download skips it.
            for (int i = 0; i < devLists.size(); i++) {
                for (int j = 0; j < data.configTable.size(); j++) {
                    if (devLists.get(i).type_id.equals(data.configTable.get(j).deviceType)) {
                        devLists.get(i).brand = data.configTable.get(j).brand;
                        devLists.get(i).device = data.configTable.get(j).device;
                        devLists.get(i).fileName = data.configTable.get(j).fileName;
                        devLists.get(i).portName = data.configTable.get(j).portName;
                        devLists.get(i).port_id = 1;
                    }
                }
            }

            String write = new Gson().toJson(devLists);
            // This list under "typelist" is what `getDriveConfigFromFtp` reads to choose the
            // driver files.
            shareUtils.saveData("typelist", write);
        }

    }


    /**
     * The scene list the adapter displays and the copy and delete actions save; it is refilled in
     * place by `refreshScene`.
     */
    private ArrayList<SceneInfo> adapterList = new ArrayList<>();

    /**
     * Sends an empty body; the reply is typed as `MessageType_Request_Configuration_Response` and
     * handled in `onProcessTcpShortResult`.
     */
    private void getDevConfigFromHost() {
        JsonObject json = new JsonObject();
        processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Request_Configuration, json, new TypeToken<MessageType_Request_Configuration_Response>() {
        });
    }

    /**
     * Reads whatever "typelist" is stored when called. Entries with a non-empty device need a
     * `fileName` containing '/', and the part after the first '/' is used, so "drv/tv01.bin" gives
     * "tv01.bin". Each file starts its own download thread, so the downloads run in parallel.
     */
    private void getDriveConfigFromFtp() {
        // 从网关获取关于设备列表的信息解析出来
        ArrayList<LocalDevTypeInfo> devLists = shareUtils.getMyDeviceType("typelist");
        MyLog.e(TAG, "getDriveConfigFromFtp");
        int size = devLists.size();
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(devLists.get(i).device)) {
                String fileName = devLists.get(i).fileName.split("/")[1];
                curDownloadFileName = fileName;
                downDriveFromFtp(fileName, FTP_TRIES);
            }
        }
    }

    /**
     * Set to the name of the last driver download started; in this class it is only written, never
     * read.
     */
    private String curDownloadFileName;

    /**
     * Fetches from the host's `IVC/codeTable/` folder into the driver cache under the same name.
     * An empty result retries with the same countdown as the scene download, and a non-empty file
     * is only logged.
     */
    private void downDriveFromFtp(String fileName, int tries) {
        Log.e(TAG, "downDriveFromFtp fileName = " + fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInformation deviceInfo = DeviceInfoPreferences.getInstance().getDeviceInfo();
                try {
                    MyLog.e(TAG, "deviceInfo.host:" + deviceInfo.host);
                    String localPath = FileUtils.getDriverCachePath();
                    MyLog.e(TAG, "localPath: " + localPath);
                    FtpManager ftpManager = new FtpManager(deviceInfo.host);
                    ftpManager.downloadSingleFile("IVC/codeTable/" + fileName, localPath, fileName, new FtpManager.DownLoadProgressListener() {
                        @Override
                        public void onDownLoadProgress(String currentStep, long downProcess, File file) {
                            MyLog.e(TAG, "currentStep:" + currentStep + ", downProcess:" + downProcess);
                            if (currentStep.equals("ftp文件下载成功")) {
                                if (file.length() == 0) {
                                    if (tries > 1) {
                                        downDriveFromFtp(fileName, tries - 1);
                                    }
                                } else {
                                    MyLog.e(TAG, "驱动" + "file length = " + file.length() + ",fileName = " + file.getAbsolutePath());
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }
            }
        }).start();
    }

}
