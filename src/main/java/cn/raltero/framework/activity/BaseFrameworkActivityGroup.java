/*
 * Base ActivityGroup that acts as the ResponseListener for its requests. Every successful result,
 * whatever its request type, goes to onProcessUiResult on the UI thread, and every error goes to
 * onProcessErrorUiResult, which by default shows the error text as a short toast.
 */
package cn.raltero.framework.activity;

import android.app.ActivityGroup;
import android.widget.Toast;

import cn.raltero.framework.fragment.BaseFrameworkFragment;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.net.ResponseListener;

/**
 * ActivityGroup 基类: results of its requests come back on the UI thread; errors are shown.
 */
@SuppressWarnings("deprecation")
public abstract class BaseFrameworkActivityGroup extends ActivityGroup implements ResponseListener,
        BaseFrameworkFragment.FragmentMessageListener {

    protected abstract int getSystemBarColor();

    protected void onProcessUiResult(Request request, Response response) {
    }

    protected void onProcessErrorUiResult(Request request, Response response) {
        Toast.makeText(this, response.getError(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProcessResult(final Request request, final Response response) {
        // Processor threads call this; runOnUiThread moves the handler onto the UI thread so a
        // subclass may update views in it.
        runOnUiThread(new Runnable() {
            public void run() {
                onProcessUiResult(request, response);
            }
        });
    }

    @Override
    public void onProcessErrorResult(final Request request, final Response response) {
        runOnUiThread(new Runnable() {
            public void run() {
                onProcessErrorUiResult(request, response);
            }
        });
    }
}
