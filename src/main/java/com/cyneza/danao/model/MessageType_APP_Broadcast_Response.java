/*
 * Gson model of the broadcast reply parsed by CommonShortTcpProcessor: protocolVersion and
 * socketAddress strings plus an int mode. mode is private, but Gson fills it by field name anyway.
 * The getters and setters simply wrap the three fields.
 */
package com.cyneza.danao.model;

public class MessageType_APP_Broadcast_Response {


    public String protocolVersion;
    public String socketAddress;

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getSocketAddress() {
        return socketAddress;
    }

    public void setSocketAddress(String socketAddress) {
        this.socketAddress = socketAddress;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private int mode;

    @Override public String toString() {
        return "MessageType_APP_Broadcast_Response{" +
            "protocolVersion='" + protocolVersion + '\'' +
            ", socketAddress='" + socketAddress + '\'' +
            ", mode=" + mode +
            '}';
    }
}
