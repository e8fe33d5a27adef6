/*
 * Base service that registers with EventBus for its whole life, from onCreate to onDestroy, to
 * receive UDP results as DoubleR events on the main thread. It also sends UDP and short TCP
 * requests with itself as listener. Results from the processor are posted to the main looper and
 * routed by request type, so UDP results reach onProcessUdpResult by either route.
 */
package cn.raltero.framework.service;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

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
 * Service 基类: sends requests and hands their results to the handler of the request's type on
 * the main thread; while it runs it also gets the UDP results posted over EventBus.
 */
public abstract class BaseFrameworkService extends Service implements ResponseListener,
        BaseFrameworkFragment.FragmentMessageListener {

    /**
     * Main-looper handler: a Service has no runOnUiThread, so results are moved to the main thread
     * by posting here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with unregister in onDestroy; a DoubleR posted before onCreate or after onDestroy
        // does not reach this service.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected abstract int getSystemBarColor();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUdpEvent(DoubleR doubleR) {
        onProcessUdpResult(doubleR.request, doubleR.response);
    }

    protected void onProcessHttpResult(Request request, Response response) {
    }

    protected void onProcessUdpResult(Request request, Response response) {
    }

    protected void onProcessTcpShortResult(Request request, Response response) {
    }

    protected void onProcessErrorUiResult(Request request, Response response) {
        show(response.getError());
    }

    protected Request processUdpAction(Processor processor, int actionId, Object data) {
        // UDP requests are sent with a null TypeToken.
        return processAction(processor, actionId, data, null, Request.RequestType.UDP);
    }

    protected Request processShortTcpAction(Processor processor, int actionId, Object data, TypeToken<?> typeToken) {
        return processAction(processor, actionId, data, typeToken, Request.RequestType.TCP_SHORT);
    }

    private Request processAction(Processor processor, int actionId, Object data, TypeToken<?> typeToken,
                                  int requestType) {
        // Built with this class's name and this service as listener, then handed to the processor
        // on the caller's thread and returned.
        Request request = new Request(getClass().getName());
        request.setActionId(actionId);
        request.setData(data);
        request.setResponseListener(this);
        request.setTypeToken(typeToken);
        request.setRequestType(requestType);
        processor.processRequest(request);
        return request;
    }

    @Override
    public void onProcessResult(final Request request, final Response response) {
        mHandler.post(new Runnable() {
            public void run() {
                // HTTP, TCP_SHORT and UDP are routed; LOCAL and TCP_LONG results reach no handler
                // here.
                if (request.getRequestType() == Request.RequestType.HTTP) {
                    onProcessHttpResult(request, response);
                } else if (request.getRequestType() == Request.RequestType.TCP_SHORT) {
                    onProcessTcpShortResult(request, response);
                } else if (request.getRequestType() == Request.RequestType.UDP) {
                    onProcessUdpResult(request, response);
                }
            }
        });
    }

    @Override
    public void onProcessErrorResult(final Request request, final Response response) {
        mHandler.post(new Runnable() {
            public void run() {
                onProcessErrorUiResult(request, response);
            }
        });
    }

    protected void show(String message) {
        // Uses the service as the toast's context; the handlers above call it on the main thread.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
