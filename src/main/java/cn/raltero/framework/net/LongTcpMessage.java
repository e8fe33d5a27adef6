package cn.raltero.framework.net;

import io.netty.buffer.ByteBuf;

import java.util.Map;

/**
 * TCP长连接消息接口
 */
public interface LongTcpMessage {
	
	/**
	 * 处理http的header信息
	 * @param actionId
	 * @param obj
	 * @return
	 */
	Map<String, String> getHeaders(int actionId, Object obj);
	/**
	 * 处理http的param信息
	 * @param actionId
	 * @param obj
	 * @return
	 */
	Map<String, String> getParams(int actionId, Object obj);
	/**
	 * 处理http的body信息
	 * @param actionId
	 * @param obj
	 * @return
	 */
	byte[] getBody(int actionId, Object obj);
	/**
	 * 处理http的body类型信息
	 * @param actionId
	 * @return
	 */
	String getBodyContentType(int actionId);
	/**
	 * 处理http请求的方法
	 * @param actionId
	 * @param obj
	 * @return
	 */
	int getMethod(int actionId, Object obj);

	/**
	 * 处理http的url信息
	 * @param actionId
	 * @param obj
	 * @return
	 */
	String getUrl(int actionId, Object obj);
	
	/**
	 * 处理服务器返回的数据
	 */
	void unpackData(ByteBuf respData, Request request, Response response);

	/**
	 * Address and port of the server to connect to.
	 */
	String getHost();

	int getPort();

	/**
	 * Builds the whole outgoing packet for one request as a ByteBuf, ready to write.
	 */
	ByteBuf packData(Request request);
}
