/*
 * Plain holder of one request's result, filled by a processor and handed to a ResponseListener;
 * every field has a getter and setter and no other logic.
 */
package cn.raltero.framework.net;

import com.google.gson.reflect.TypeToken;

/**
 * 请求结果: result code (0 is success), description, data, error text, the id of the reply and,
 * for UDP, the sender's address and port.
 */
public class Response {
    /**
     * Starts at 0, so a response whose code is never set reads as success.
     */
    private int resultCode = 0;
    private String resultDesc;
    private Object resultData;
    private String error;
    private int responseId;
    /**
     * hostAddress and port stay null and 0 unless a processor sets them.
     */
    private String hostAddress;
    private int port;
    /**
     * Raw TypeToken, so getTypeToken returns it without a type argument.
     */
    private TypeToken typeToken;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(Object resultData) {
        this.resultData = resultData;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getResponseId() {
        return responseId;
    }

    public void setResponseId(int responseId) {
        this.responseId = responseId;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public TypeToken getTypeToken() {
        return typeToken;
    }

    public void setTypeToken(TypeToken typeToken) {
        this.typeToken = typeToken;
    }
}
