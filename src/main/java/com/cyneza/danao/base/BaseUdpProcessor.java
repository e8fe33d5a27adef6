/*
 * Frames and parses UDP datagrams with the same layout as the short TCP processor: a 2-byte
 * message type, a 2-byte length and UTF-8 JSON. Incoming payloads are decoded into the type that
 * FusionType registers for the message type, and the sender's address and port are stored on the
 * response. The target defaults to FusionConfig's broadcast host and port unless a system property
 * overrides them.
 */
package com.cyneza.danao.base;

import cn.raltero.framework.net.AbstractUdpProcessor;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.common.FusionConfig;
import com.cyneza.danao.common.FusionType;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class BaseUdpProcessor extends AbstractUdpProcessor {
	private static final String TAG = "BaseUdpProcessor";
	public static final String UDP_TARGET = "danao.udp.target";

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void unpackData(ByteBuf dataByteBuf, SocketAddress address,
			Response response) {
		ByteBufInputStream inputStream = new ByteBufInputStream(dataByteBuf);
		try {
			Gson gson = new Gson();
			// 指令
			int type = inputStream.readUnsignedShort();

			// 内容长度
			int length = inputStream.readUnsignedShort();

			// The id is set before the payload is read, and the sender just after, so both stay on
			// the response even when parsing later fails.
			response.setResponseId(type);

			InetSocketAddress net = (InetSocketAddress) address;
			String host = net.getAddress().getHostAddress();
			int port = net.getPort();
			response.setHostAddress(host);
			response.setPort(port);

			byte[] data = new byte[length];

			// 读取数据
			inputStream.readFully(data, 0, length);

			String dataStr = new String(data, "UTF-8");

			// Unregistered types, i.e. anything but 0x00, 0x03 or 0x04, skip JSON parsing and get
			// code -1 with a fixed description.
			TypeToken typeToken = FusionType.getTypeToken(type);
			if (null != typeToken) {
				Object jsonObj = gson.fromJson(dataStr, typeToken.getType());
				response.setResultCode(0);
				response.setResultData(jsonObj);
				response.setResultDesc("");
			} else {
				response.setResultDesc("格式未解析");
				response.setResultCode(-1);
			}

		} catch (Exception e) {
			response.setResultDesc("数据解析错误");
			response.setResultCode(-1);
			e.printStackTrace();
		}
	}

	@Override
	public ByteBuf packData(Request request) {
		// Unlike the TCP version, an empty object is still sent as its two-byte "{}" payload with
		// length 2.
		String datas = ((JsonObject) request.getData()).toString();
		byte[] data = datas.getBytes();
		/* 如果要自定义内存申请者可以按如下代码实现 */
		ByteBufAllocator bba = new UnpooledByteBufAllocator(false);
		UnpooledHeapByteBuf ubb = new UnpooledHeapByteBuf(bba,
				(4 + data.length), (4 + data.length) * 2);

		ByteBufOutputStream bbos = new ByteBufOutputStream(ubb);
		try {
			bbos.writeShort(request.getActionId());
			bbos.writeShort(data.length);
			bbos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return ubb;
	}


	/**
	 * The UDP target is the setting "danao.udp.target" (a system property, host:port); without it,
	 * FusionConfig.HOST and FusionConfig.PORT.
	 */
	@Override
	public String getHost() {
		String target = System.getProperty(UDP_TARGET);
		// Splits at the last colon, so "host-a:5000" yields "host-a"; a value with no colon makes
		// substring(0, -1) throw.
		return target == null ? FusionConfig.HOST : target.substring(0, target.lastIndexOf(':'));
	}

	@Override
	public int getPort() {
		String target = System.getProperty(UDP_TARGET);
		// The text after the last colon must parse as an int, otherwise NumberFormatException;
		// with no colon the whole value is parsed.
		return target == null ? FusionConfig.PORT : Integer.parseInt(target.substring(target.lastIndexOf(':') + 1));
	}

	public static int unsignedByteToInt(byte b) {
		return b & 0xFF;
	}
}
