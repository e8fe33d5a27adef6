package com.cyneza.danao.model;

import java.util.List;

/**
 * Reply for type 10: the host's configuration table, the same rows message 11 sends.
 */
public class MessageType_Request_Configuration_Response {

    public List<ConfigTable.ConfigTableBean> configTable;//配置表

    @Override public String toString() {
        return "MessageType_Request_Configuration_Response{" + "configTable=" + configTable + '}';
    }
}
