/*
 * Tests the app's HTTP chain against the local cloud server: header signing, query encoding,
 * answer parsing and error texts. send builds a Request whose listener records the Response and
 * sets a failed flag, hands it to a Processor, and polls until the result field is set. That field
 * is shared, so calls must not overlap. at builds a BaseProcessor aimed at another URL, which lets
 * the error test reach a file that is not JSON, a missing path and a closed port. The multipart
 * test skips processors and puts its request straight on the app's request queue.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.raltero.framework.application.BaseApplication;
import cn.raltero.framework.net.CustomMultipartRequest;
import cn.raltero.framework.net.HttpResponse;
import cn.raltero.framework.net.Processor;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.net.ResponseListener;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.cyneza.danao.base.BaseHttpResult;
import com.cyneza.danao.base.BaseProcessor;
import com.cyneza.danao.logic.CommonProcessor;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The HTTP chain the cloud jobs rest on (job 19's HTTP part): signature, query text, answers and errors. */
public class HttpChainTest extends AppTestBase {

    /**
     * Set by either listener callback and polled by send; volatile so the waiting loop sees the
     * write. Null means no answer yet.
     */
    private volatile Response result;
    /**
     * True when the last answer came through onProcessErrorResult. send does not reset it, so it
     * is read only after send returns.
     */
    private volatile boolean failed;

    /** Sends action with params through processor and waits for the listener's result. */
    private Response send(Processor processor, int action, Map<String, String> params) throws Exception {
        // Cleared first so the wait does not return an earlier call's answer.
        result = null;
        Request request = new Request("test");
        request.setActionId(action);
        request.setData(params);
        // The answer's data is parsed as a BaseHttpResult of String, which is why getResultData is
        // compared with a plain string below.
        request.setTypeToken(new TypeToken<BaseHttpResult<String>>() {});
        request.setResponseListener(new ResponseListener() {
            @Override public void onProcessResult(Request rq, Response rs) {
                failed = false;
                result = rs;
            }

            @Override public void onProcessErrorResult(Request rq, Response rs) {
                failed = true;
                result = rs;
            }
        });
        processor.processRequest(request);
        assertTrue(waitFor(() -> result != null, 10000));
        return result;
    }

    /** Signed headers over params, timestamp, origin, token and secret; params as query text after '?'. */
    @Test
    public void signsAndSendsTheParamsAsQueryText() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", "5E17A0C40D21");
        params.put("type_id", "A&B 中=1");
        // For action 4005 in this state, origin is 4 and token is empty, and both values go into
        // the signature.
        Map<String, String> h = CommonProcessor.getInstance().getHeaders(4005, params);
        assertEquals("4", h.get("origin"));
        assertEquals("", h.get("token"));
        // values in key order: device_id, origin, secret, timestamp, token, type_id
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("5E17A0C40D21" + "4" + "YOUR_SIGN_SECRET" + h.get("timestamp") + "" + "A&B 中=1")
                .getBytes(StandardCharsets.UTF_8));
        // The expected sign is the MD5 of those values joined in UTF-8, written as 32 lowercase
        // hex digits. %032x keeps the leading zeros that BigInteger's own text would drop.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), h.get("sign"));

        // Sending the same params shows the server accepts the signature: code 0, its message, and
        // the device id echoed back as data.
        Response r = send(CommonProcessor.getInstance(), 4005, params);
        assertEquals(0, r.getResultCode());
        assertEquals("保存成功", r.getResultDesc());
        assertEquals("5E17A0C40D21", r.getResultData());
        String url = cloud.requests().get(cloud.requests().size() - 1);
        // The &, the space, 中 and the = in type_id must come out form-encoded as %26, +, %E4%B8%AD
        // and %3D.
        assertTrue(url, url.startsWith("/index.php/Api/Index/SaveConfig?") && url.contains("type_id=A%26B+%E4%B8%AD%3D1"));
        // The server parsed the query back into exactly the sent map.
        assertEquals(params, cloud.saved().get(cloud.saved().size() - 1));
    }

    /** A MSG other than success is the error description; an answer that is no JSON, 访问服务器失败; HTTP errors, HttpResponse's texts. */
    @Test
    public void errorAnswersBecomeErrorDescriptions() throws Exception {
        Map<String, String> unknown = new HashMap<>();
        unknown.put("device_id", "000000000000");
        // An unregistered device id gets an MSG other than success, whose text becomes the
        // description, with code -1.
        Response r = send(CommonProcessor.getInstance(), 4004, unknown);
        assertEquals(-1, r.getResultCode());
        assertEquals("设备未注册", r.getResultDesc());

        // A firmware binary is not JSON, so parsing fails and the fixed description 访问服务器失败 is
        // used, still through the result callback.
        r = send(at("http://www.firmware-host.example/firmware/IVC-A1_1.0.3.bin?"), 4004, unknown);
        assertEquals(-1, r.getResultCode());
        assertEquals("访问服务器失败", r.getResultDesc());

        // A missing path and a refused port go to onProcessErrorResult instead, and their texts
        // come from HttpResponse.
        r = send(at("http://www.api-server.example/missing?"), 4004, unknown);
        assertTrue(failed);
        assertEquals("服务忙，请稍后再试", r.getError());
        r = send(at("http://127.0.0.1:9/?"), 4004, unknown);
        assertTrue(failed);
        assertEquals("网络请求失败，请稍后重试", r.getError());

        // A fresh HttpResponse with no Volley error gives a default text ending in a full-width
        // exclamation mark. Each setVolleyError then maps its Volley error class to a text of its
        // own.
        HttpResponse e = new HttpResponse();
        assertEquals("网络请求失败，请稍后重试！", e.getError());
        e.setVolleyError(new AuthFailureError());
        assertEquals("授权失败", e.getError());
        e.setVolleyError(new ParseError());
        assertEquals("数据解析失败", e.getError());
        e.setVolleyError(new TimeoutError());
        assertEquals("网络请求超时", e.getError());
    }

    /** A multipart request built with its own headers (no processor) is sent and answered. */
    @Test
    public void multipartRequestWithItsOwnHeadersIsAnswered() throws Exception {
        // The success and error listeners both set the same reference, so the wait ends on either.
        // The check then requires a JSON answer that begins with the MSG key.
        AtomicReference<Object> got = new AtomicReference<>();
        Map<String, String> headers = new HashMap<>();
        headers.put("origin", "4");
        BaseApplication.getRequestQueue().add(new CustomMultipartRequest(
                "http://www.api-server.example/index.php/Api/Index/VersionCheck?", got::set, got::set, headers));
        assertTrue(waitFor(() -> got.get() != null, 10000));
        assertTrue(String.valueOf(got.get()), String.valueOf(got.get()).startsWith("{\"MSG\""));
    }

    /** The app's processor aimed at another url. */
    private static Processor at(String url) {
        // Overrides only getUrl, so the headers, parsing and listener calls stay those of the
        // app's processor.
        return new BaseProcessor() {
            @Override
            public String getUrl(int actionId, Object data) {
                return url;
            }
        };
    }
}
