/*
 * Turns the JSON of each short TCP reply into a typed model stored on the Response. getInstance
 * lazily creates one shared instance under a lock. processRespContent overrides the base hook: it
 * reads the integer "type" and the "result" text, lets Gson build the model class chosen by that
 * type, and passes the model to resp.setResultData. A type that matches no branch leaves the
 * result data as it was.
 */
package com.cyneza.danao.logic;

import cn.raltero.framework.net.AbstractShortTcpProcessor;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;

import com.google.gson.Gson;
import com.cyneza.danao.base.BaseShortTcpProcessor;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.model.MessageTypeBaseResponse;
import com.cyneza.danao.model.MessageType_APP_Broadcast_Response;
import com.cyneza.danao.model.MessageType_Control_Command_Response;
import com.cyneza.danao.model.MessageType_Get_Mode_Response;
import com.cyneza.danao.model.MessageType_Request_Configuration_Response;
import com.cyneza.danao.model.MessageType_Request_HW_SW_Version_Response;
import com.cyneza.danao.model.SceneInfoDto;

import org.json.JSONObject;

public class CommonShortTcpProcessor extends BaseShortTcpProcessor {
    private static AbstractShortTcpProcessor sSingleton = null;

    public static synchronized AbstractShortTcpProcessor getInstance() {
        if (sSingleton == null) {
            sSingleton = new CommonShortTcpProcessor();
        }
        return sSingleton;
    }

    @Override
    protected void processRespContent(Request tcpReq, JSONObject respJsonContent, Response resp) {
        // A fresh Gson is made per call, so no state is kept between replies.
        Gson gson = new Gson();
        int type = respJsonContent.optInt("type");
        String jsonStr = respJsonContent.optString("result");

        // Parse the "result" payload into the model matching the message type
        if (type == FusionAction.UdpActionType.MessageType_APP_Broadcast_Response) {
            // Broadcast replies are matched against the UDP type table, while every other branch
            // uses the TCP table; the first branch that matches wins.
            MessageType_APP_Broadcast_Response broadcastResp =
                    gson.fromJson(jsonStr, MessageType_APP_Broadcast_Response.class);
            resp.setResultData(broadcastResp);
        }else if (type == FusionAction.TcpActionType.MessageType_Get_Mode_Response){
            MessageType_Get_Mode_Response getModeResp =
                    gson.fromJson(jsonStr, MessageType_Get_Mode_Response.class);
            resp.setResultData(getModeResp);
        } else if (type == FusionAction.TcpActionType.MessageType_Software_Uptate_Response
                || type == FusionAction.TcpActionType.MessageType_Uptate_Configuration_Response
                || type == FusionAction.TcpActionType.MessageType_Uptate_CodeTable_Response) {
            // Three update reply types share this one model, so the result class alone cannot tell
            // them apart.
            MessageTypeBaseResponse baseResp =
                    gson.fromJson(jsonStr, MessageTypeBaseResponse.class);
            resp.setResultData(baseResp);
        }else if (type == FusionAction.TcpActionType.MessageType_Control_Command_Response){
            MessageType_Control_Command_Response commandResp =
                    gson.fromJson(jsonStr, MessageType_Control_Command_Response.class);
            resp.setResultData(commandResp);
        }else if (type == FusionAction.TcpActionType.MessageType_Request_Configuration_Response){
            MessageType_Request_Configuration_Response configurationResponse =
                    gson.fromJson(jsonStr, MessageType_Request_Configuration_Response.class);
            resp.setResultData(configurationResponse);
        }else if (type == 22) {

            SceneInfoDto infoDto = gson.fromJson(jsonStr, SceneInfoDto.class);
            resp.setResultData(infoDto);

        }else if (type == FusionAction.TcpActionType.MessageType_Request_HW_SW_Version_Response) {
            MessageType_Request_HW_SW_Version_Response versionResp =
                    gson.fromJson(jsonStr, MessageType_Request_HW_SW_Version_Response.class);
            resp.setResultData(versionResp);
        }

    }
}
