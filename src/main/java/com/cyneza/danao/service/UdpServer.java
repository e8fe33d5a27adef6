/*
 * A background service that keeps sending an APP broadcast message over UDP and records the device
 * that replies. onCreate starts a handler loop that ticks every 1.5 s, but a broadcast is sent
 * only after onStartCommand sets runing. Each broadcast reply stores the responder's host, port
 * and protocol version. Until a hardware/software version reply arrives, each broadcast reply also
 * sends short TCP requests for version and mode. Those TCP replies are saved through
 * DeviceInfoPreferences, and the version reply sets isRequest so later broadcast replies stop
 * triggering them.
 */
package com.cyneza.danao.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.DaNaoApplication;
import com.cyneza.danao.base.BaseService;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.logic.CommonUdpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.MessageType_APP_Broadcast_Response;
import com.cyneza.danao.model.MessageType_Get_Mode_Response;
import com.cyneza.danao.model.MessageType_Request_HW_SW_Version_Response;

public class UdpServer extends BaseService {

    public static final String TAG = "UdpServer";

    private Long lastTime;
    private Long currentTimeMillis;
    /**
     * A message with no Runnable callback reaches handleMessage, which schedules the broadcast
     * runnable 500 ms later. This is how the first post in onCreate starts the loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handler.postDelayed(runnable, 500);
        }
    };
    private Runnable runnable;
    /**
     * Becomes true once a version reply has been stored; until then every broadcast reply requests
     * version and mode again.
     */
    private boolean isRequest = false;
    /**
     * Gates sending only; the loop keeps ticking while this is false.
     */
    private boolean runing = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lastTime = System.currentTimeMillis();
        DaNaoApplication.isAppBackground = false;
        // runnable is still null here, so this message goes to handleMessage, which posts the
        // runnable once it has been assigned below.
        handler.postDelayed(runnable, 500);
        runnable = new Runnable() {
            @Override
            public void run() {
                // Rescheduling before doing anything else keeps a steady 1.5 s cadence whether or
                // not runing is set.
                handler.postDelayed(this, 1500);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("protocolVersion", "");
                if (runing) {
                    processUdpAction(CommonUdpProcessor.getInstance(),
                            FusionAction.UdpActionType.MessageType_APP_Broadcast,
                            jsonObject);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start calls set the flag again with no further effect.
        runing = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops sends; removing the callbacks ends the ticks.
        runing = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 处理Udp请求结果。
     *
     * @param request  Udp请求
     * @param response Udp请求结果
     */
    @Override
    protected void onProcessUdpResult(Request request, Response response) {
        super.onProcessUdpResult(request, response);
        dismissLoadingDialog();
        // A result code of 0 is the only success path; any other code shows the result description
        // instead.
        if (response.getResultCode() == 0) {
            switch (response.getResponseId()) {
                case FusionAction.UdpActionType.MessageType_APP_Broadcast_Response:
                    if (response.getResultData() != null) {
                        MessageType_APP_Broadcast_Response resultData = (MessageType_APP_Broadcast_Response) response.getResultData();
                        DeviceInformation info = new DeviceInformation();
                        // Host and port are copied only when the reply carries them; otherwise
                        // they stay unset on info.
                        if (!TextUtils.isEmpty(response.getHostAddress())) {
                            info.host = response.getHostAddress();
                        }
                        if (response.getPort() != 0) {
                            info.port = response.getPort();
                        }
                        info.protocolVersion = resultData.protocolVersion;
                        DeviceInfoPreferences.getInstance().setDeviceInfoHost(info);
                        lastTime = System.currentTimeMillis();
                        // Both requests share one empty JSON object; onProcessTcpShortResult below
                        // handles their response ids.
                        if(!isRequest) {
                            JsonObject jsonObject = new JsonObject();
                            processShortTcpAction(CommonShortTcpProcessor.getInstance(),
                                    FusionAction.TcpActionType.MessageType_Request_HW_SW_Version,
                                    jsonObject,
                                    new TypeToken<MessageType_Request_HW_SW_Version_Response>() {
                                    });

                            processShortTcpAction(CommonShortTcpProcessor.getInstance(),
                                    FusionAction.TcpActionType.MessageType_Get_Mode,
                                    jsonObject,
                                    new TypeToken<MessageType_Get_Mode_Response>() {
                                    });
                        }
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
    protected void onProcessTcpShortResult(Request request, Response response) {
        super.onProcessHttpResult(request, response);
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            DeviceInformation information;
            // Replies are told apart by response id; other ids with a success code are ignored.
            if (FusionAction.TcpActionType.MessageType_Request_HW_SW_Version_Response == response.getResponseId()) {
                if (response.getResultData() != null) {
                    MessageType_Request_HW_SW_Version_Response resultData = (MessageType_Request_HW_SW_Version_Response) response.getResultData();
                    information = new DeviceInformation();
                    information.HWversion = resultData.HWVersion;
                    information.SWversion = resultData.SWVersion;
                    information.serialnumber = resultData.serialNumber;
                    information.HWType = resultData.HWType;
                    DeviceInfoPreferences.getInstance().setDeviceInfoVersion(information);
                    // Set only after a non-null version result has been stored, so a failed or
                    // empty reply leaves the requests repeating on the next broadcast reply.
                    isRequest = true;
                }
            } else if (FusionAction.TcpActionType.MessageType_Get_Mode_Response == response.getResponseId()) {
                if (response.getResultData() != null) {
                    MessageType_Get_Mode_Response resultData = (MessageType_Get_Mode_Response)response.getResultData();
                    // A separate DeviceInformation holding only the mode is passed to
                    // setDeviceInfoMode.
                    information = new DeviceInformation();
                    information.mode = resultData.mode;
                    DeviceInfoPreferences.getInstance().setDeviceInfoMode(information);
                }
            }
        } else {
            show(response.getResultDesc());
        }
    }
}
