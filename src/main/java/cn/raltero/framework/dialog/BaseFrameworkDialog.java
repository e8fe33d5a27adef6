/*
 * Base dialog that builds its content through three subclass hooks while it is being constructed,
 * sends requests to a Processor, and routes the results back onto the UI thread. Each constructor
 * stores the context both as the Activity and as a plain Context, then calls initViews, initEvents
 * and initData in that order. processAction builds a Request from the concrete subclass name,
 * makes this dialog its listener and hands it to the processor. The processor later calls
 * onProcessResult or onProcessErrorResult, which post to the Activity's UI thread and dispatch to
 * overridable hooks that do nothing by default. The toast and Activity-launch helpers all go
 * through the stored Activity.
 */
package cn.raltero.framework.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.raltero.framework.fragment.BaseFrameworkFragment;
import cn.raltero.framework.net.Processor;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.net.ResponseListener;
import cn.raltero.framework.net.UdpResponse;

import com.google.gson.reflect.TypeToken;

/**
 * Dialog 基类
 */
public abstract class BaseFrameworkDialog extends Dialog implements ResponseListener,
        BaseFrameworkFragment.FragmentMessageListener {

    protected View mView;

    /**
     * Set by the cast in both constructors. Every toast, every activity launch and every UI-thread
     * dispatch uses it, and the result callbacks do nothing while it is null.
     */
    protected Activity mActivity;

    protected Context context;

    public BaseFrameworkDialog(Context context) {
        super(context);
        // The context must be an Activity; otherwise this cast throws ClassCastException before
        // any hook runs.
        mActivity = (Activity) context;
        this.context = context;

        // These hooks run from this base constructor, before the subclass's own field initializers
        // and constructor body have run. initEvents comes after initViews so that listeners can be
        // attached to views that already exist.
        initViews();
        initEvents();
        initData();
    }

    /**
     * Same as the one-argument constructor, but also passes a theme resource to Dialog.
     */
    public BaseFrameworkDialog(Context context, int theme) {
        super(context, theme);
        mActivity = (Activity) context;
        this.context = context;

        initViews();
        initEvents();
        initData();
    }


    /**
     * 抽象方法，实例化属性
     */
    protected abstract void initViews();


    /**
     * 抽象方法，设置事件
     */
    protected abstract void initEvents();


    /**
     * 抽象方法，初始化数据
     */
    protected abstract void initData();


    /**
     * 接收Http更新UI结果
     *
     * @param request 请求对象
     * @param reponse 响应对象
     */
    protected void onProcessHttpResult(Request request, Response reponse) {

    }


    /**
     * 接收本地请求更新UI结果
     *
     * @param request 请求对象
     * @param reponse 响应对象
     */
    protected void onProcessLocalResult(Request request, Response reponse) {

    }


    /**
     * 接收UDP更新UI结果
     *
     * @param request  请求对象
     * @param response 响应对象
     */
    protected void onProcessUdpResult(Request request, UdpResponse response) {

    }


    /**
     * 接收TCP长连接更新UI结果
     *
     * @param request  请求对象
     * @param response 响应对象
     */
    protected void onProcessTcpLongResult(Request request, Response response) {

    }


    /**
     * 接收TCP短连接更新UI结果
     *
     * @param request  请求对象
     * @param response 响应对象
     */
    protected void onProcessTcpShortResult(Request request, Response response) {

    }


    /**
     * 接收UI处理结果
     *
     * @param request 请求对象
     * @param reponse 响应对象
     */
    protected void onProcessUiResult(Request request, Response reponse) {

    }


    /**
     * 接收UI错误结果
     *
     * @param request
     * @param response
     */
    protected void onProcessErrorUiResult(Request request, Response response) {
        // By default the error text from the response is shown as a short toast; subclasses
        // override this to replace that behaviour.
        show(response.getError());
    }


    /**
     * 接收UI异步请求取消结果
     *
     * @param cancelSuccess
     */
    protected void onCancelUiResult(Request request, boolean cancelSuccess) {


    }


    /**
     * 自定义类型请求
     *
     * @param processor     处理器对象
     * @param actionId      请求编号
     * @param data          需要的数据
     * @param typeToken     返回数据格式
     * @return
     */
    protected Request processHttpAction(Processor processor, int actionId, Object data, TypeToken typeToken) {
        // Delegates with this dialog as the listener, so the result comes back through
        // onProcessResult. processLocalAction makes the same call, and processAction sets no
        // request type, so the hook that is chosen depends on the Request or the Processor.
        return processAction(processor, actionId, data, this, typeToken);
    }


    /**
     * 自定义类型请求
     *
     * @param processor     处理器对象
     * @param actionId      请求编号
     * @param data          需要的数据
     * @param typeToken     返回数据格式
     * @return
     */
    protected Request processLocalAction(Processor processor, int actionId, Object data, TypeToken typeToken) {
        return processAction(processor, actionId, data, this, typeToken);
    }


    /**
     * 自定义类型请求
     *
     * @param processor     处理器对象
     * @param actionId      请求编号
     * @param data          需要的数据
     * @param responseListener 响应监听器
     * @param typeToken     返回数据格式
     * @return
     */
    @SuppressWarnings("rawtypes")
    protected Request processAction(Processor processor, int actionId, Object data, ResponseListener responseListener,
                                    TypeToken typeToken) {

        // The Request is built from the runtime class name. For example, a subclass LoginDialog in
        // package a.b gives "a.b.LoginDialog", not this base class's name.
        Request request = new Request(getClass().getName());

        request.setActionId(actionId);
        request.setData(data);
        request.setResponseListener(responseListener);
        request.setTypeToken(typeToken);

        // The listener and type token are set before submission, so the processor can parse the
        // reply and call back. The same request object is returned to the caller.
        processor.processRequest(request);

        return request;
    }


    /**
     * 取消正在执行的请求任务,当请求完成时调用该方法无意义
     *
     * @param processor 处理器
     * @param tag       请求标识
     */
    protected void cancelRequest(Processor processor, String tag) {
        // Cancellation is passed straight to the processor, matched by the given tag.
        processor.cancel(tag);
    }


    /**
     * The processor may call this off the main thread. The work is posted to the Activity's UI
     * thread so the hooks can touch views. If mActivity is null, the result is silently dropped.
     */
    @Override
    public void onProcessResult(final Request request, final Response reponse) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Only the five listed request types reach a hook. Any other value matches no
                    // case and nothing happens.
                    switch (request.getRequestType()) {
                        case Request.RequestType.HTTP: {
                            onProcessHttpResult(request, reponse);
                        }
                        break;
                        case Request.RequestType.LOCAL: { // 本地
                            onProcessLocalResult(request, reponse);
                        }
                        break;
                        case Request.RequestType.UDP: {
                            // UDP results are cast to UdpResponse. A UDP request must therefore be
                            // answered with that subtype, or this throws ClassCastException on the
                            // UI thread.
                            onProcessUdpResult(request, (UdpResponse) reponse);
                        }
                        break;
                        case Request.RequestType.TCP_LONG: { // TCP长连接
                            onProcessTcpLongResult(request, reponse);
                        }
                        break;
                        case Request.RequestType.TCP_SHORT: { // TCP短连接
                            onProcessTcpShortResult(request, reponse);
                        }
                        break;
                    }
                }
            });
        }
    }


    /**
     * Errors are posted to the UI thread in the same way as results and end in
     * onProcessErrorUiResult, which shows a toast by default.
     */
    @Override
    public void onProcessErrorResult(final Request request, final Response reponse) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    onProcessErrorUiResult(request, reponse);
                }
            });
        }
    }


    /**
     * 消息提示
     *
     * @param message
     */
    protected void show(String message) {
        // The toast uses the stored Activity rather than the dialog's own context.
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * 消息提示
     *
     * @param resId
     */
    protected void show(int resId) {
        Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
    }


    /**
     * 启动Activity
     *
     * @param cls
     */
    protected void startActivity(Class<?> cls) {
        // Passing null makes the overload below skip adding extras.
        startActivity(cls, null);
    }


    /**
     * 启动Activity
     *
     * @param cls
     * @param bundle
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {

        Intent intent = new Intent();

        // Explicit intent: the target is the given class, resolved with the Activity as the
        // package context.
        intent.setClass(mActivity, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        mActivity.startActivity(intent);
    }


    /**
     * 启动Activity
     *
     * @param action
     */
    protected void startActivity(String action) {
        startActivity(action, null);
    }


    /**
     * 启动Activity
     *
     * @param action
     * @param bundle
     */
    protected void startActivity(String action, Bundle bundle) {

        Intent intent = new Intent();

        // Implicit intent by action string. If no activity handles the action, startActivity
        // throws ActivityNotFoundException.
        intent.setAction(action);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        mActivity.startActivity(intent);
    }


    /**
     * Fragment 消息监听器
     *
     */
    public interface FragmentMessageListener {

        /**
         * 处理来自Fragment的消息
         *
         * @param tag
         * @param what
         * @param message
         */
        public void handleFragmentMessage(String tag, int what, Object message);
    }
}
