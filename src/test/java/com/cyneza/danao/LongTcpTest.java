/*
 * Tests the long TCP request path through CommonLongTcpProcessor. Before each test, the host
 * address named by the UDP target system property is stored the way a UDP reply would store it.
 * send builds a TCP_LONG Request with a JSON body and a result type, lets both listener callbacks
 * fill one reference, and waits up to five seconds, returning null if nothing came. The last test
 * points the stored host at local server sockets through hostAt to get a split reply, a reset, a
 * silent server and a refused port.
 */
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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.net.ResponseListener;

public class LongTcpTest extends AppTestBase {

    /** The host as the UDP reply stores it. */
    @Before
    public void storeHost() {
        // The property holds host:port, and parseInt throws if the port part is missing or not a
        // number.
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
        // waitFor's result is ignored, so a request with no answer comes back as null, which error
        // turns into the text nothing.
        waitFor(() -> result.get() != null, 5000);
        return result.get();
    }

    /** Job 19 (long TCP): a request reaches the stored host and its reply reaches the listener. */
    @Test
    public void requestReachesHostAndReplyTheListener() throws Exception {
        // Action 7 with an empty body: the host logs request id 7 and replies with id 8, carrying
        // its current mode.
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
        // The host received the exact JSON text of the body, and it answers action 15 with id 16,
        // echoing key 31.
        assertEquals(key.toString(), host.received().get(host.received().size() - 1).json);
        assertEquals(16, response.getResponseId());
        assertEquals(31, ((MessageType_Control_Command_Response) response.getResultData()).key);

        // The mode reply cannot be read as a String, and that failure shows as result code -1.
        response = send(7, new JsonObject(), new TypeToken<String>() {});
        assertEquals(-1, response.getResultCode());
    }

    /** A reply written in two parts reaches the listener whole; a reset or refused connection and a silent server give error results. */
    @Test
    public void wholeRepliesAndErrorResults() throws Exception {
        try (ServerSocket box = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            serveSplitReplyThenReset(box);
            hostAt(box.getLocalPort());
            // On the first connection, the reply written in two parts must come back as one whole
            // JsonObject.
            assertEquals("{\"mode\":3}", String.valueOf(send(7, new JsonObject(), new TypeToken<JsonObject>() {}).getResultData()));
            // The second connection is reset, which gives the network failure text rather than a
            // timeout.
            assertEquals("网络请求失败，请稍后重试", error(send(7, new JsonObject(), new TypeToken<JsonObject>() {})));
            // the third connection waits unaccepted and hears nothing
            assertEquals("网络请求超时", error(send(7, new JsonObject(), new TypeToken<JsonObject>() {})));
        }
        // Opening and then closing this socket leaves a port with nothing listening, so the
        // request after the block is refused and gets the same text as a reset.
        try (ServerSocket gone = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            hostAt(gone.getLocalPort());
        }
        assertEquals("网络请求失败，请稍后重试", error(send(7, new JsonObject(), new TypeToken<JsonObject>() {})));
    }

    /**
     * Points the stored host at a loopback port, which the requests that follow then use.
     */
    private static void hostAt(int port) {
        DeviceInformation info = new DeviceInformation();
        info.host = "127.0.0.1";
        info.port = port;
        DeviceInfoPreferences.getInstance().setDeviceInfoHost(info);
    }

    /**
     * Maps a null response, meaning send gave up waiting, to nothing, so an assertion failure
     * shows that case.
     */
    private static String error(Response r) {
        return r == null ? "nothing" : r.getError();
    }
}
