/*
 * Base activity that builds its screen in onCreate by calling initViews, initEvents and initData
 * in that order, then acts as the ResponseListener for the requests it sends. processAction builds
 * a Request naming this activity as listener and hands it to a Processor. The processor later
 * calls onProcessResult or onProcessErrorResult, and those calls are moved to the UI thread and
 * routed by request type to the overridable handlers. UDP results also arrive as DoubleR events
 * over EventBus, but only between onResume and onPause.
 */
package cn.raltero.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.raltero.framework.fragment.BaseFrameworkFragment;
import cn.raltero.framework.net.DoubleR;
import cn.raltero.framework.net.Processor;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.net.ResponseListener;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类: builds the screen through initViews, initEvents and initData, sends requests
 * and hands their results to the handler of the request's type on the UI thread. While it is
 * resumed it also gets the UDP results posted over EventBus.
 */
public abstract class BaseFrameworkActivity extends FragmentActivity implements ResponseListener,
        BaseFrameworkFragment.FragmentMessageListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero colour leaves the theme's status bar colour in place; any other value is applied
        // on every create.
        if (getSystemBarColor() != 0) {
            getWindow().setStatusBarColor(getSystemBarColor());
        }
        // initEvents runs after initViews, so a subclass can attach listeners to views that
        // initViews created, and initData runs last with both in place.
        initViews();
        initEvents();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause; the subscriber is not sticky, so a DoubleR posted
        // while the activity is paused never reaches it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initData();

    /**
     * 状态栏颜色, 0 keeps the theme's.
     */
    protected abstract int getSystemBarColor();

    /**
     * MAIN thread mode delivers the event on the UI thread, so onProcessUdpResult may touch views
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUdpEvent(DoubleR doubleR) {
        onProcessUdpResult(doubleR.request, doubleR.response);
    }

    protected void onProcessHttpResult(Request request, Response response) {
    }

    protected void onProcessLocalResult(Request request, Response response) {
    }

    protected void onProcessUdpResult(Request request, Response response) {
    }

    protected void onProcessTcpLongResult(Request request, Response response) {
    }

    protected void onProcessTcpShortResult(Request request, Response response) {
    }

    /**
     * Default error handling shows the response's error text as a short toast; subclasses override
     * to replace it.
     */
    protected void onProcessErrorUiResult(Request request, Response response) {
        show(response.getError());
    }

    public Request processHttpAction(Processor processor, int actionId, Object data, TypeToken<?> typeToken) {
        return processAction(processor, actionId, data, typeToken, Request.RequestType.HTTP);
    }

    public Request processLocalAction(Processor processor, int actionId, Object data, TypeToken<?> typeToken) {
        return processAction(processor, actionId, data, typeToken, Request.RequestType.LOCAL);
    }

    protected Request processShortTcpAction(Processor processor, int actionId, Object data, TypeToken<?> typeToken) {
        return processAction(processor, actionId, data, typeToken, Request.RequestType.TCP_SHORT);
    }

    protected Request processAction(Processor processor, int actionId, Object data, TypeToken<?> typeToken,
                                    int requestType) {
        // The request is built with this class's name and lists this activity as its listener, so
        // each result of it comes back through onProcessResult or onProcessErrorResult below.
        Request request = new Request(getClass().getName());
        request.setActionId(actionId);
        request.setData(data);
        request.setResponseListener(this);
        request.setTypeToken(typeToken);
        request.setRequestType(requestType);
        // The processor is called on the caller's thread, and the Request is returned afterwards
        // so the caller can keep a reference to it.
        processor.processRequest(request);
        return request;
    }

    @Override
    public void onProcessResult(final Request request, final Response response) {
        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise; a TCP_SHORT result, for example, lands in onProcessTcpShortResult, and a type
        // not listed in the switch reaches no handler.
        runOnUiThread(new Runnable() {
            public void run() {
                switch (request.getRequestType()) {
                    case Request.RequestType.HTTP:
                        onProcessHttpResult(request, response);
                        break;
                    case Request.RequestType.LOCAL:
                        onProcessLocalResult(request, response);
                        break;
                    case Request.RequestType.TCP_SHORT:
                        onProcessTcpShortResult(request, response);
                        break;
                    case Request.RequestType.TCP_LONG:
                        onProcessTcpLongResult(request, response);
                        break;
                    case Request.RequestType.UDP:
                        onProcessUdpResult(request, response);
                        break;
                }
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

    protected void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showLong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
