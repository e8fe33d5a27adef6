package cn.raltero.framework.net;

import io.netty.buffer.ByteBuf;

import java.util.Map;

/**
 * TCP短连接消息接口
 *
 */
public interface ShortTcpMessage {

	/**
	 * 处理http的header信息
	 * @param actionId
	 * @param data
	 * @return
	 */
	Map<String, String> getHeaders(int actionId, Object data);
	/**
	 * 处理http的param信息
	 * @param actionId
	 * @param data
	 * @return
	 */
	Map<String, String> getParams(int actionId, Object data);
	/**
	 * 处理http的body信息
	 * @param actionId
	 * @param data
	 * @return
	 */
	byte[] getBody(int actionId, Object data);
	/**
	 * 处理http的body类型信息
	 * @param actionId
	 * @return
	 */
	String getBodyContentType(int actionId);
	/**
	 * 处理http请求的方法
	 * @param actionId
	 * @param data
	 * @return
	 */
	int getMethod(int actionId, Object data);
	/**
	 * 处理http的url信息
	 * @param actionId
	 * @param data
	 * @return
	 */
	String getUrl(int actionId, Object data);

	/**
	 * 处理服务器返回的数据
	 */
	void unpackData(ByteBuf respData, Request request, Response response);

	/**
	 * AbstractShortTcpProcessor reads these again for every new connection in doConnect.
	 */
	String getHost();

	int getPort();

	/**
	 * The returned buffer is written directly when the socket connects, bypassing the string
	 * encoder.
	 */
	ByteBuf packData(Request request);
}
