package cn.raltero.framework.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import cn.raltero.framework.executor.ExecutorSupport;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.Executors;

/**
 * Application 基类: sets up the processors' executor and the Volley request queue.
 */
public class BaseApplication extends Application {

    /**
     * Logger logs only while this is true: set from the app's debuggable flag.
     */
    public static boolean IS_DEBUGGER = false;

    private static RequestQueue sRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        IS_DEBUGGER = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ExecutorSupport.setExecutor(Executors.newCachedThreadPool());
        sRequestQueue = Volley.newRequestQueue(this);
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }
}
