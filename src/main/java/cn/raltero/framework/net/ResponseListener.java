package cn.raltero.framework.net;

/**
 * 请求结果监听器: processors call it from their own threads.
 */
public interface ResponseListener {

    void onProcessResult(Request request, Response response);

    void onProcessErrorResult(Request request, Response response);
}
