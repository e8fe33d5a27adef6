package cn.raltero.framework.net;

import java.util.Map;

/**
 * HTTP消息接口: what a Volley request asks its processor for, keyed by the request's actionId.
 */
public interface HttpMessage {

	Map<String, String> getHeaders(int actionId, Object params);

	Map<String, String> getParams(int actionId, Object params);

	byte[] getBody(int actionId, Object params);

	String getBodyContentType(int actionId);

	int getMethod(int actionId, Object params);

	String getUrl(int actionId, Object params);
}
