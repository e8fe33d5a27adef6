/*
 * Builds signed headers and request URLs for HTTP calls and unwraps JSON replies into Response
 * objects. getHeaders adds timestamp, origin and token, then a sign header computed from the
 * headers and any Map body. getUrl maps the action id through FusionUrl. processHttpOk parses the
 * reply into a BaseHttpResult envelope and sets code 0 with data and NOTICE, or code -1 with MSG.
 */
package com.cyneza.danao.base;

import cn.raltero.framework.net.AbstractHttpProcessor;
import cn.raltero.framework.net.HttpResponse;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.MD5Util;

import com.google.gson.Gson;
import com.cyneza.danao.common.FusionUrl;
import com.cyneza.danao.db.UserInfoPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理请求,响应(基类)
 */
public class BaseProcessor extends AbstractHttpProcessor {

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
        // The sign is computed last, so it covers timestamp, origin and token, but not itself.
        map.put("sign", createVertifyMd5Token(map,data));
        return map;
    }

    /**
     * 获取请求的url
     */
    @Override
    public String getUrl(int actionId, Object data) {
        return FusionUrl.getApiUrl(actionId);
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
     * 处理http成功返回的数据
     */
    @Override
    protected void processHttpOk(Request request, String content, Response response) {
        try{

            // The request's type token must describe BaseHttpResult or a subclass, or the cast
            // throws and the catch reports code -1.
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
        // Only a HashMap body is signed; a non-Map body contributes nothing, and other Map types
        // fail the cast.
        if(data != null && data instanceof Map){
            map = new HashMap<>();
            map.putAll((HashMap<String,String>)data);//body
        }else{
            map = new HashMap<>();
        }
        if(headers != null){
            map.putAll(headers);//header
        }

        // The secret is added after the body and headers, so it overrides any key of the same
        // name; headers likewise override body keys.
        map.put("secret", "YOUR_SIGN_SECRET");//验签加密的密钥
        Object[] key_arr = map.keySet().toArray();
        Arrays.sort(key_arr);//排序

        // Values are joined in sorted key order without keys; for example, origin=4, secret=S,
        // timestamp=100, token=t gives "4S100t", which is then MD5-hashed and lowercased.
        for (Object obj : key_arr) {
            builder.append(map.get(obj));
        }

        return MD5Util.MD5(builder.toString()).toLowerCase();//转小写
    }
}
