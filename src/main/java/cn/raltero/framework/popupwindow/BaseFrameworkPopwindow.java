/*
 * Base popup window that runs initViews, initEvents and initData from its constructor and sends
 * short TCP requests with itself as listener. It posts every result to the main looper, where HTTP
 * and TCP_SHORT results go to their handlers and errors go to onProcessErrorUiResult.
 */
package cn.raltero.framework.popupwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.raltero.framework.net.Processor;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.net.ResponseListener;

import com.google.gson.reflect.TypeToken;

/**
 * PopupWindow 基类: sends requests and hands their results to the handler of the request's type
 * on the UI thread.
 */
public abstract class BaseFrameworkPopwindow extends PopupWindow implements ResponseListener {

    protected Context mContext;

    /**
     * Bound to the main looper, so posted blocks run on the UI thread even when the processor
     * calls from another thread; post always queues, so the handler runs later even when called
     * from the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseFrameworkPopwindow(Context context) {
        super(context);
        mContext = context;
        // These run inside the base constructor, before a subclass's own field initializers and
        // constructor body, so any subclass field they read still holds its default value.
        initViews();
        initEvents();
        initData();
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initData();

    protected void onProcessHttpResult(Request request, Response response) {
    }

    protected void onProcessTcpShortResult(Request request, Response response) {
    }

    protected void onProcessErrorUiResult(Request request, Response response) {
        show(response.getError());
    }

    protected Request processShortTcpAction(Processor processor, int actionId, Object data, TypeToken<?> typeToken) {
        Request request = new Request(getClass().getName());
        request.setActionId(actionId);
        request.setData(data);
        request.setResponseListener(this);
        request.setTypeToken(typeToken);
        request.setRequestType(Request.RequestType.TCP_SHORT);
        processor.processRequest(request);
        return request;
    }

    @Override
    public void onProcessResult(final Request request, final Response response) {
        mHandler.post(new Runnable() {
            public void run() {
                if (request.getRequestType() == Request.RequestType.HTTP) {
                    onProcessHttpResult(request, response);
                } else if (request.getRequestType() == Request.RequestType.TCP_SHORT) {
                    onProcessTcpShortResult(request, response);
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
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
