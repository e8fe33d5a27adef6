/*
 * Holds everything a processor needs for one call: the tag used to cancel it, action and response
 * ids, the payload, a Gson TypeToken, the listener for results, timeout, retry count and transport
 * type. Defaults are a 10-second timeout, no retries and the HTTP type, so only the tag must be
 * given.
 */
package cn.raltero.framework.net;

import com.google.gson.reflect.TypeToken;

public class Request {
    private String requestTag;
    private int responseId;
    private int actionId;
    /**
     * Volatile, so a cancel flag set on one thread is seen by other threads that read it.
     */
    private volatile boolean cancel;
    private ResponseListener responseListener;
    private TypeToken typeToken;
    /**
     * Its expected shape depends on the processor; the TCP processor's getParams casts it to a Map
     * of strings.
     */
    private Object data;

    // 10秒超时
    private int timeoutMs = 10000;
    //重试次数
    private int maxRetries = 0;
    //请求类型(HTTP请求默认，可以不用设置)
    private int requestType = RequestType.HTTP;

    @Override
    public String toString() {
        return "Request{" +
                "requestTag='" + requestTag + '\'' +
                ", responseId=" + responseId +
                ", actionId=" + actionId +
                ", cancel=" + cancel +
                ", typeToken=" + typeToken +
                ", data=" + data +
                ", timeoutMs=" + timeoutMs +
                ", maxRetries=" + maxRetries +
                ", requestType=" + requestType +
                ", responseListener=" + responseListener +
                '}';
    }

    /**
     * 默认：请求类型为HTTP
     *
     * @param requestTag
     */
    public Request(String requestTag) {
        // The tag is fixed at construction. The processors' cancel methods match Volley requests
        // by this tag.
        this.requestTag = requestTag;
    }

    public String getRequestTag() {
        return requestTag;
    }


    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public ResponseListener getResponseListener() {
        return responseListener;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public TypeToken getTypeToken() {
        return typeToken;
    }

    public void setTypeToken(TypeToken typeToken) {
        this.typeToken = typeToken;
    }


    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
    /**
     * Values 1 to 5 for setRequestType; this class does not check that a value passed in is one of
     * them.
     */
    public interface RequestType {
        /**
         * HHTP短连接类型
         */
        int HTTP = 1;
        /**
         * 本地服务调用，无需真正发起请求
         */
        int LOCAL = 2;
        /**
         * 短连接协议
         */
        int TCP_SHORT = 3;
        /**
         * 长连接协议
         */
        int TCP_LONG = 4;
        /**
         * UDP协议
         */
        int UDP = 5;
    }

    public int getResponseId() {
        return responseId;
    }

    public void setResponseId(int responseId) {
        this.responseId = responseId;
    }
}
