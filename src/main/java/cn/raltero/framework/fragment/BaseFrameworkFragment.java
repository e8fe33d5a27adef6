/*
 * Base fragment whose onCreateView runs initViews, initEvents and initData and returns mView, so
 * the view a subclass puts in mView during initViews becomes the fragment's view. It sends short
 * TCP requests with itself as listener. While it is attached to an activity, it moves results onto
 * that activity's UI thread: HTTP and TCP_SHORT results go to their handlers and errors go to
 * onProcessErrorUiResult.
 */
package cn.raltero.framework.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.raltero.framework.net.Processor;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.net.ResponseListener;

import com.google.gson.reflect.TypeToken;

/**
 * Fragment 基类: initViews sets mView, which becomes the fragment's view; results of its requests
 * reach the handler of the request's type on the UI thread while it is attached.
 */
public abstract class BaseFrameworkFragment extends Fragment implements ResponseListener {

    /**
     * Must be set by initViews; if it stays null the fragment has no view and findViewById below
     * throws a NullPointerException.
     */
    protected View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews();
        initEvents();
        initData();
        return mView;
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initData();

    /**
     * Looks up inside mView, so it works only once initViews has set it.
     */
    protected View findViewById(int id) {
        return mView.findViewById(id);
    }

    protected void onProcessHttpResult(Request request, Response response) {
    }

    protected void onProcessTcpShortResult(Request request, Response response) {
    }

    /**
     * 接收UI处理结果
     */
    protected void onProcessUiResult(Request request, Response response) {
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
        FragmentActivity activity = getActivity();
        // With no activity the fragment is detached and the result is dropped without reaching any
        // handler.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Only HTTP and TCP_SHORT are routed here; results of any other request type
                    // reach no handler.
                    if (request.getRequestType() == Request.RequestType.HTTP) {
                        onProcessHttpResult(request, response);
                    } else if (request.getRequestType() == Request.RequestType.TCP_SHORT) {
                        onProcessTcpShortResult(request, response);
                    }
                }
            });
        }
    }

    @Override
    public void onProcessErrorResult(final Request request, final Response response) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    onProcessErrorUiResult(request, response);
                }
            });
        }
    }

    protected void show(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fragment 消息监听器
     */
    public interface FragmentMessageListener {

        /**
         * Implemented by the framework's activity, activity group and service bases; what to do
         * with tag, what and message is left to each implementer.
         */
        void handleFragmentMessage(String tag, int what, Object message);
    }
}
