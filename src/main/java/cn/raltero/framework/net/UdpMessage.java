/*
 * Hooks a UDP processor relies on: the destination address, packing a request into a datagram
 * body, and reading a received datagram together with its sender.
 */
package cn.raltero.framework.net;

import io.netty.buffer.ByteBuf;

import java.net.SocketAddress;

/**
 * UDP连接消息接口
 */
public interface UdpMessage {

	void unpackData(ByteBuf respData, SocketAddress sender, Response response);

	String getHost();

	int getPort();

	ByteBuf packData(Request request);
}
