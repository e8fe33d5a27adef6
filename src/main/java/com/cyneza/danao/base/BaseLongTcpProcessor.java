/*
 * Frames, signs and decodes requests sent over a long-lived TCP connection, and turns replies into
 * Response objects. getHeaders adds timestamp, origin and token, then signs them with
 * createVertifyMd5Token. packData writes a frame of a two-byte action id, a two-byte length and
 * the JSON body. unpackData reads that same layout back and parses the body with the request's
 * type token. processTcpOk instead unwraps the BaseHttpResult envelope. Host and port come from
 * the stored device info.
 */
package com.cyneza.danao.base;

import android.util.Log;

import cn.raltero.framework.log.Logger;
import cn.raltero.framework.net.AbstractLongTcpProcessor;
import cn.raltero.framework.net.HttpResponse;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.MD5Util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cyneza.danao.common.FusionUrl;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.UserInfoPreferences;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理请求,响应(基类)
 */
public class BaseLongTcpProcessor extends AbstractLongTcpProcessor {

    private static final String TAG = "BaseProcessor";

    @Override
    protected void processRespContent(Request request, JSONObject content, Response response) {


    }

    @Override
    public Map<String, String> getHeaders(int actionId, Object data) {
        HashMap<String, String> map = new HashMap<>();
        map.put("timestamp", Long.toString(System.currentTimeMillis()));//时间戳
        map.put("origin", "4");
        map.put("token", UserInfoPreferences.getInstance().getToken());//token
        // The sign is computed after timestamp, origin and token are in the map, so all three are
        // signed, while "sign" itself is not yet a key and is left out.
        map.put("sign", createVertifyMd5Token(map,data));
        return map;
    }

    @Override
    public ByteBuf packData(Request request) {
        JsonObject  jsonObject = (JsonObject)request.getData();
        String sendStr = jsonObject.toString();
        Log.e("dhj","send-----"+sendStr);
        byte[] bytes =  sendStr.getBytes();
        // Capacity is the 4 header bytes plus the body, with a maximum of twice that; for example,
        // a 10-byte body gives 14 bytes that may grow to 28.
        ByteBuf byteBuf = new UnpooledHeapByteBuf(new UnpooledByteBufAllocator(false), 2+2+bytes.length,(2+2+bytes.length)*2);
        ByteBufOutputStream os = new ByteBufOutputStream(byteBuf);
        try {

            // writeShort keeps only the low 16 bits, so the receiver sees the action id modulo
            // 65536.
            os.writeShort(request.getActionId());  //actionId
            /*Json文本解析出来是  "{}" , 长度是2 ,这种也要认为是 0
             */
            if(sendStr.length()==2){
                os.writeShort(0);     //数据包的长度
            }else{
                // The length field counts bytes from getBytes(), matching the unsigned short that
                // unpackData reads (0 to 65535).
                os.writeShort(bytes.length);     //数据包的长度
                os.write(bytes);                 //数据包的消息体

            }
            return byteBuf;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is returned only when writing to the buffer throws IOException.
        return null;
    }

    /**
     * 将一个字节(b) 转无符号化(无负数)
     */
    public static int unsignedByteToInt(byte b) { // 0-255
        // Masking drops the sign extension, so byte -1 (0xFF) becomes 255 and the result is always
        // 0 to 255.
        return b & 0xFF;
    }

    @Override
    public void unpackData(ByteBuf byteBuf, Request request, Response response) {
        ByteBufInputStream is = new ByteBufInputStream(byteBuf);
        try {

            // Fields are read in the order packData writes them: the action id, then the body
            // length, both unsigned 0 to 65535.
            int actionId = is.readUnsignedShort();
            int len = is.readUnsignedShort();     //数据包的长度
            response.setResponseId(actionId);
            byte[] datas = new byte[len];
            // readFully throws if fewer than len bytes remain, and the catch below turns that into
            // result code -1.
            is.readFully(datas,0,len);
            String result = new String(datas,"UTF-8");
            Gson gson = new Gson();
            Log.e("dhj","------"+result);
            // The whole body is parsed into the request's declared type, without the
            // BaseHttpResult envelope check used in processTcpOk.
            Object resultData = gson.fromJson(result,request.getTypeToken().getType());
            response.setResultData(resultData);
            response.setResultDesc("");
        } catch (Exception e) {
            response.setResultDesc("");
            response.setResultCode(-1);
            e.printStackTrace();
        }

    }

    @Override
    public String getUrl(int actionId, Object data) {
        return FusionUrl.getApiUrl(actionId);
    }

    @Override
    public String getHost() {
        return DeviceInfoPreferences.getInstance().getDeviceInfo().host;
    }

    @Override
    public int getPort(){
        return DeviceInfoPreferences.getInstance().getDeviceInfo().port;
    }
    /**
     * 错误情况下，返回的数据
     */
    @Override
    protected void processHttpError(Request request, String content, Response response) {

    }

    @Override
    protected void fireHttpErrorResult(final Request request, final HttpResponse httpResponse) {

        super.fireHttpErrorResult(request, httpResponse);
    }


    /**
     * 处理tcp成功返回的数据
     */
    @Override
    protected void processTcpOk(Request request, String content, Response response) {
        try{

            Logger.d(TAG, "ActionId: " + request.getActionId() + " Resp Content: " + content );

            // The type token must describe BaseHttpResult or a subclass; otherwise the cast fails
            // with ClassCastException, which the catch turns into code -1.
            BaseHttpResult<Object> result = new Gson().fromJson(content,
                    request.getTypeToken().getType());

            //若成功,result.NOTICE: 服务端传递过来的提示信息
            // 若不成功,result.MSG: 服务端传递过来的提示信息
            if("success".equals(result.getMSG())) {
                response.setResultCode(0);
                response.setResultData(result.getData());
                response.setResultDesc(result.getNOTICE());
            } else {
                response.setResultDesc(result.getMSG());
                response.setResultCode(-1);
            }

        } catch (Exception e) {
            //解析错误
            e.printStackTrace();
            response.setResultCode(-1);
            response.setResultDesc( "访问服务器失败");
        }

    }

    /**
     * 创建验签的MD5加密串
     * */
    private String createVertifyMd5Token(HashMap<String, String> headers,Object data) {

        StringBuilder builder = new StringBuilder();
        HashMap<String,String> map = null;
        // The body joins the signature only when it is a Map, and the cast requires a HashMap; any
        // other Map type fails the cast.
        if(data != null && data instanceof Map){
            map = new HashMap<>();
            map.putAll((HashMap<String,String>)data);//body
        }else{
            map = new HashMap<>();
        }
        if(headers != null){
            // Headers are merged after the body, so a header value overrides a body entry with the
            // same key.
            map.putAll(headers);//header
        }

        // The secret is put last, so it overrides any "secret" key from the body or headers.
        map.put("secret", "YOUR_SIGN_SECRET");//验签加密的密钥
        Object[] key_arr = map.keySet().toArray();
        Arrays.sort(key_arr);//排序

        // Only values are concatenated, in sorted key order, with no keys or separators; for
        // example, origin=4, secret=S, timestamp=100, token=t gives "4S100t". A null value appends
        // the text "null".
        for (Object obj : key_arr) {
            builder.append(map.get(obj));
        }

        return MD5Util.MD5(builder.toString()).toLowerCase();//转小写
    }
}
