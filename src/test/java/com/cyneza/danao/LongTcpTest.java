package com.cyneza.danao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.base.BaseUdpProcessor;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.logic.CommonLongTcpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.MessageType_Control_Command_Response;
import com.cyneza.danao.model.MessageType_Get_Mode_Response;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.net.ResponseListener;

public class LongTcpTest extends AppTestBase {

    /** The host as the UDP reply stores it. */
    @Before
    public void storeHost() {
        String[] target = System.getProperty(BaseUdpProcessor.UDP_TARGET).split(":");
        DeviceInformation info = new DeviceInformation();
        info.host = target[0];
        info.port = Integer.parseInt(target[1]);
        DeviceInfoPreferences.getInstance().setDeviceInfoHost(info);
    }

    /** Sends one request through CommonLongTcpProcessor and waits for its listener's result. */
    private static Response send(int actionId, JsonObject data, TypeToken<?> type) throws Exception {
        AtomicReference<Response> result = new AtomicReference<>();
        Request request = new Request("LongTcpTest");
        request.setActionId(actionId);
        request.setData(data);
        request.setTypeToken(type);
        request.setRequestType(Request.RequestType.TCP_LONG);
        request.setResponseListener(new ResponseListener() {
            @Override
            public void onProcessResult(Request request, Response response) {
                result.set(response);
            }

            @Override
            public void onProcessErrorResult(Request request, Response response) {
                result.set(response);
            }
        });
        CommonLongTcpProcessor.getInstance().processRequest(request);
        waitFor(() -> result.get() != null, 5000);
        return result.get();
    }

    /** Job 19 (long TCP): a request reaches the stored host and its reply reaches the listener. */
    @Test
    public void requestReachesHostAndReplyTheListener() throws Exception {
        Response response = send(7, new JsonObject(), new TypeToken<MessageType_Get_Mode_Response>() {});

        assertEquals(7, host.received().get(host.received().size() - 1).id);
        assertEquals(0, response.getResultCode());
        assertEquals(8, response.getResponseId());
        assertEquals(host.mode(), ((MessageType_Get_Mode_Response) response.getResultData()).mode);
    }

    /** A body goes out after its length; a reply that doesn't fit the request's type gives code -1. */
    @Test
    public void bodyFramingAndUnreadableReply() throws Exception {
        JsonObject key = new JsonObject();
        key.addProperty("mode", host.mode());
        key.addProperty("key", 31);
        Response response = send(15, key, new TypeToken<MessageType_Control_Command_Response>() {});
        assertEquals(key.toString(), host.received().get(host.received().size() - 1).json);
        assertEquals(16, response.getResponseId());
        assertEquals(31, ((MessageType_Control_Command_Response) response.getResultData()).key);

        response = send(7, new JsonObject(), new TypeToken<String>() {});
        assertEquals(-1, response.getResultCode());
    }
}
