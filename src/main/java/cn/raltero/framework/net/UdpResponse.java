/*
 * Keeps responseId and typeToken in its own public fields, which the overriding accessors read and
 * write, so direct field access and the accessors see the same values.
 */
package cn.raltero.framework.net;

import com.google.gson.reflect.TypeToken;

public class UdpResponse extends Response {
    public int responseId;
    public TypeToken typeToken;

    @Override
    public int getResponseId() {
        return responseId;
    }

    @Override
    public void setResponseId(int responseId) {
        this.responseId = responseId;
    }

    @Override
    public TypeToken getTypeToken() {
        return typeToken;
    }

    @Override
    public void setTypeToken(TypeToken typeToken) {
        this.typeToken = typeToken;
    }
}
