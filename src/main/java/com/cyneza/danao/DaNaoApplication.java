package com.cyneza.danao;

import android.content.Context;
import android.content.Intent;

import cn.raltero.framework.application.BaseApplication;

import com.blankj.utilcode.util.Utils;
import com.cyneza.danao.service.UdpServer;

/**
 * The app's start: sets up the framework, utilcode and the context the app reads everywhere, then
 * starts the UDP service that looks for the host while the app runs.
 */
public class DaNaoApplication extends BaseApplication {

    public static boolean isAppBackground = false;

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Utils.init(this);
        startService(new Intent(this, UdpServer.class));
    }

    public static Context getContext() {
        return sContext;
    }
}
