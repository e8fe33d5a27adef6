/*
 * Main screen: it shows a three-page ViewPager, paints a blurred background and a title from the
 * stored device info, and tracks whether the host is reachable. A watchdog runnable on the shared
 * handler starts in onResume and stops in onPause. It posts a lost-connection response on the
 * EventBus once lastTime has not moved for more than five seconds. onProcessUdpResult moves
 * lastTime forward, stores the replying host and its mode, and switches the link icon between
 * green and red. After each resume, the scene configuration is fetched over FTP on a background
 * thread, saved as JSON and announced with a "refreshScene" event.
 */
package com.cyneza.danao.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.raltero.framework.net.DoubleR;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.cyneza.danao.R;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.base.BaseFragment;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.fragment.DefaultFragmentOne;
import com.cyneza.danao.fragment.DefaultFragmentScene;
import com.cyneza.danao.fragment.DefaultFragmentTwo;
import com.cyneza.danao.logic.CommonUdpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.MessageType_APP_Broadcast_Response;
import com.cyneza.danao.model.SceneInfoDto;
import com.cyneza.danao.utils.FileUtils;
import com.cyneza.danao.utils.FtpManager;
import com.cyneza.danao.utils.GlideBlurformation;
import com.cyneza.danao.utils.SceneUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public final static String TAG = "MainActivity";

    private MyPagerAdapter mMyPagerAdapter;
    /**
     * Pages in order: scene, one, two. The adapter reads this list directly, so it is filled
     * before setAdapter is called.
     */
    private List<BaseFragment> mFragmentsList = new ArrayList<>();

    private Button RButton, LButton;

    private ShareUtils shareUtils;
    private LinearLayout ll_bg;

    private Runnable runnable;
    /**
     * lastTime is when a reply from the stored host was last seen. The watchdog unboxes it, so it
     * must be set (initData does this) before the runnable first runs.
     */
    private Long lastTime, currentTimeMillis;

    /**
     * One handler runs the watchdog and every delayed fetch, so a single
     * removeCallbacksAndMessages call in onPause cancels all of them. Any message sent to it
     * starts the watchdog again after 500 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handler.postDelayed(runnable, 500);
        }
    };

    /**
     * Request code sent with the storage permission request.
     */
    private static final int REQUEST_WRITE = 1;
    /** Downloads of the scene file per fetch: an empty or unreadable file is fetched again up to this count. */
    private static final int SCENE_TRIES = 3;

    private TextView title;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_main);

        CommonUdpProcessor.getInstance().init();
        shareUtils = new ShareUtils(this);
        ll_bg = findViewById(R.id.ll_bg);
        ViewPager mViewPager = findViewById(R.id.viewpager);
        RButton = findViewById(R.id.RButton);
        LButton = findViewById(R.id.LButton);

        title = findViewById(R.id.title);
        // Default title; onResume replaces it with the stored company name when one is set.
        title.setText("影院大脑");
        //设置标题图片的大小
        Drawable drawablechange = getResources().getDrawable(R.drawable.link_red);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size. The icon starts red until a broadcast response turns it green.
        drawablechange.setBounds(0, 0, drawablechange.getMinimumWidth(), drawablechange.getMinimumHeight());
        LButton.setCompoundDrawables(drawablechange, null, null, null);
        LButton.setText("");
        LButton.setOnClickListener(this);

        RButton.setText("");
        RButton.setVisibility(View.VISIBLE);
        RButton.setOnClickListener(this);

        // Index 0 holds the scene page.
        mFragmentsList.add(DefaultFragmentScene.newInstance(String.valueOf(2), String.valueOf(12)));
        mFragmentsList.add(DefaultFragmentOne.newInstance(String.valueOf(2), String.valueOf(12)));
        mFragmentsList.add(DefaultFragmentTwo.newInstance(String.valueOf(3), String.valueOf(12)));

        mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyPagerAdapter);
        // The screen opens on DefaultFragmentOne, so the scene page is one swipe to the left.
        mViewPager.setCurrentItem(1);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        // lastTime starts at the current time, so no lost-connection event can fire until five
        // seconds after startup.
        lastTime = System.currentTimeMillis();
        runnable = new Runnable() {
            @Override
            public void run() {
                currentTimeMillis = System.currentTimeMillis();
                // Example: lastTime 10000 and a check at 15500 gives 5500 > 5000, so the event is
                // posted; a check at exactly 15000 does not post it. Checks run every 2000 ms, so
                // a loss is reported between 5 and about 7 seconds after the last reply.
                if ((currentTimeMillis - lastTime) > 5000) {
                    Response response = new Response();
                    response.setError("超时连接");
                    // Udp_Lost_Connect is the response id that onProcessUdpResult handles by
                    // turning the link icon red.
                    response.setResponseId(FusionAction.UdpActionType.Udp_Lost_Connect);
                    response.setResultData("");
                    DoubleR doubleR = new DoubleR(null, response);
                    EventBus.getDefault().post(doubleR);
                }
                // The runnable re-posts itself whether or not it timed out, so the event repeats
                // every 2 s until a reply resets lastTime or onPause clears the handler.
                handler.postDelayed(this, 2000);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceInformation deviceInformation = DeviceInfoPreferences.getInstance().getDeviceInfo();
        if (StringUtils.isEmpty(deviceInformation.bg_path)) {
            ll_bg.setBackgroundResource(R.drawable.background);
        } else {
            RequestOptions requestOptions = new RequestOptions().optionalCenterCrop()
                    .placeholder(R.drawable.background);
            // The unblurred image is shown at once; onResourceReady replaces it when Glide
            // finishes the blurred copy.
            ll_bg.setBackgroundDrawable(Drawable.createFromPath(deviceInformation.bg_path));
            Glide.with(this).asBitmap().load(deviceInformation.bg_path)
                    .apply(requestOptions)
                    .apply(RequestOptions.bitmapTransform(new GlideBlurformation(this))).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {//显示模糊处理后的图片
                    BitmapDrawable bd = new BitmapDrawable(resource);
                    ll_bg.setBackgroundDrawable(bd);
                }
            });
        }

        if (!TextUtils.isEmpty(deviceInformation.company)) {
            title.setText(deviceInformation.company);
        }

        // onPause removes every callback, so each resume starts a fresh watchdog chain 200 ms
        // later.
        handler.postDelayed(runnable, 200);

        // With a known host, one fetch runs after 1 s. Without one, fetches run at 3 s and 6 s.
        // Each download reads the host again when its thread runs, so a host learned from a
        // broadcast in the meantime is used.
        if (!TextUtils.isEmpty(deviceInformation.host)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSceneConfigFromHostByFtp();
                }
            }, 1000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSceneConfigFromHostByFtp();
                }
            }, 3000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSceneConfigFromHostByFtp();
                }
            }, 6000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the watchdog and any fetch not yet started. Download threads that have already
        // started keep running.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only RButton opens a screen; clicks on LButton are ignored here.
        if (v.getId() == R.id.RButton) {
            startActivity(MyInfoActivity.class);
        }
    }

    /**
     * Hands out the same fragment instances from mFragmentsList for each position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentsList == null ? 0 : mFragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentsList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    @Override
    protected void onProcessUdpResult(Request sender, Response args) {
        super.onProcessUdpResult(sender, args);

        String host = DeviceInfoPreferences.getInstance().getDeviceInfo().host;
        // Only replies from the stored host move the watchdog forward; replies from any other
        // address leave lastTime unchanged.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(args.getHostAddress())
                && args.getHostAddress().equals(host)) {
            lastTime = System.currentTimeMillis();
        }

        dismissLoadingDialog();
        // A non-zero result code shows its description and skips all icon and storage updates.
        if (args.getResultCode() != 0) {
            show(args.getResultDesc());
        } else {
            // 连接回应
            if (FusionAction.UdpActionType.MessageType_APP_Broadcast_Response == args.getResponseId()) {
                // Null result data leaves the icon and the stored device info unchanged.
                if (args.getResultData() != null) {
                    //设置标题图片的大小
                    Drawable drawablechange = getResources().getDrawable(R.drawable.link_green);
                    drawablechange.setBounds(0, 0, drawablechange.getMinimumWidth(), drawablechange.getMinimumHeight());
                    LButton.setCompoundDrawables(drawablechange, null, null, null);
                    LButton.setText("");
                    MessageType_APP_Broadcast_Response resultData = (MessageType_APP_Broadcast_Response)
                            args.getResultData();
                    DeviceInformation device = new DeviceInformation();
                    // Host, port and protocol version are stored only when the reply carries an
                    // address. Setting lastTime here also counts a first reply from a new host for
                    // the watchdog.
                    if (!TextUtils.isEmpty(args.getHostAddress())) {
                        device.host = args.getHostAddress();
                        device.port = args.getPort();
                        device.protocolVersion = resultData.protocolVersion;
                        DeviceInfoPreferences.getInstance().setDeviceInfoHost(device);

                        lastTime = System.currentTimeMillis();
                    }

                    // Mode 0 is treated as no mode: the stored mode is kept and no refresh event
                    // is posted.
                    if (resultData.getMode() != 0) {
                        DeviceInformation deviceMode = new DeviceInformation();
                        deviceMode.mode = resultData.getMode();
                        DeviceInfoPreferences.getInstance().setDeviceInfoMode(deviceMode);

                        EventBus.getDefault().post("refreshScene");
                    }
                }
            } else if (args.getResponseId() == FusionAction.UdpActionType.Udp_Lost_Connect) {
                //设置标题图片的大小
                Drawable drawablechange = getResources().getDrawable(R.drawable.link_red);
                drawablechange.setBounds(0, 0, drawablechange.getMinimumWidth(), drawablechange.getMinimumHeight());
                LButton.setCompoundDrawables(drawablechange, null, null, null);
                LButton.setText("");
            }
        }
    }

    /**
     * On Android M and later, the download needs write permission to storage. If it is not
     * granted, this call only requests it and downloads nothing.
     */
    private void getSceneConfigFromHostByFtp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE);

            } else {
                downloadSceneFromFtp(SCENE_TRIES);
            }
        } else {
            downloadSceneFromFtp(SCENE_TRIES);
        }
    }

    /**
     * tries counts the downloads left, including this one. With SCENE_TRIES = 3, calls run with 3,
     * 2 and 1, so there are at most three downloads; at 1, a failure ends without another try.
     * Each call starts its own thread.
     */
    private void downloadSceneFromFtp(int tries) {
        new Thread(new Runnable() {
            public void run() {
                // Device info is read when the thread runs, not when the download was scheduled.
                DeviceInformation deviceInformation = DeviceInfoPreferences.getInstance().getDeviceInfo();
                try {
                    String localFilePath = FileUtils.getCachePath();
                    FtpManager ftpManager = new FtpManager(deviceInformation.host);
                    ftpManager.downloadSingleFile("IVC/codeTable/mode_cfg_user.data", localFilePath,
                            "mode_cfg_user.data", new FtpManager.DownLoadProgressListener() {
                                @Override
                                public void onDownLoadProgress(String currentStep, long downProcess, File file) {
                                    // Only the success step is acted on; every other progress step
                                    // is ignored.
                                    if (currentStep.equals("ftp文件下载成功")) {
                                        // An empty file, or a read or parse error below, starts a
                                        // whole new download on a new thread, while tries are left.
                                        if (file.length() == 0) {
                                            if (tries > 1) {
                                                downloadSceneFromFtp(tries - 1);
                                            }
                                        } else {
                                            try {
                                                // The listener may run off the main thread, so the
                                                // refresh event below goes through runOnUiThread.
                                                String jsonResult = SceneUtil.readStringFromFile(file);

                                                SceneInfoDto sceneInfoDto = new Gson().fromJson(jsonResult, SceneInfoDto.class);
                                                // A null result, for example from blank file text,
                                                // saves nothing but still posts refreshScene.
                                                if (sceneInfoDto != null) {
                                                    // Stored under "sceneList" as JSON written back from
                                                    // the parsed object, so only SceneInfoDto's fields
                                                    // are kept.
                                                    shareUtils.saveData("sceneList", new Gson().toJson(sceneInfoDto));
                                                }

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        EventBus.getDefault().post("refreshScene");
                                                    }
                                                });
                                            } catch (Exception e) {
                                                if (tries > 1) {
                                                    downloadSceneFromFtp(tries - 1);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Connection or download failures thrown here are only printed and are not
                    // retried.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
