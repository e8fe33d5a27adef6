/*
 * Frames and parses messages for a short TCP exchange, and builds the signed headers sent with
 * each request. packData writes a 2-byte action id, a 2-byte payload length and the JSON bytes.
 * unpackData reads the same layout back and turns the payload into the request's Gson type.
 * processTcpOk handles text replies wrapped in a BaseHttpResult envelope. getHeaders stamps each
 * request with a time, a fixed origin and the stored user token, then signs them through
 * createVertifyMd5Token, while host and port come from stored device info and URLs from FusionUrl
 * by action id.
 */
package com.cyneza.danao.base;

import android.util.Log;

import cn.raltero.framework.log.Logger;
import cn.raltero.framework.net.AbstractShortTcpProcessor;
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
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseShortTcpProcessor extends AbstractShortTcpProcessor {
	private static final String TAG = "BaseShortTcpProcessor";

	@Override
	public Map<String, String> getHeaders(int requestId, Object data) {
		HashMap<String, String> hds = new HashMap<String, String>();
		hds.put("timestamp", Long.toString(System.currentTimeMillis()));
		hds.put("origin", "4");
		hds.put("token", UserInfoPreferences.getInstance().getToken());
		// The signature is computed before "sign" is put, so it covers timestamp, origin and token
		// (plus any map-shaped data) but not itself; a null token is appended to the signed text
		// as "null".
		hds.put("sign", createVertifyMd5Token(hds, data));
		return hds;
	}

	@Override
	protected void processTcpOk(Request request, String content,
			Response response) {
		try {
			Logger.d(TAG, "ActionId: "+request.getActionId() + " Resp Content: " + content);
			BaseHttpResult jsonObj = new Gson().fromJson(content, request
					.getTypeToken().getType());
			// Only the exact MSG text "success" counts as success (code 0, with NOTICE as the
			// description); any other MSG becomes the description with code -1.
			if ("success".equals(jsonObj.getMSG())) {
				response.setResultCode(0);
				response.setResultData(jsonObj.getData());
				response.setResultDesc(jsonObj.getNOTICE());
			} else {
				response.setResultDesc(jsonObj.getMSG());
				response.setResultCode(-1);
			}
		} catch (Exception e) {
			// A parse failure, or a null envelope from empty content that makes getMSG throw, ends
			// here with code -1 and a fixed failure text.
			e.printStackTrace();
			response.setResultCode(-1);
			response.setResultDesc("访问服务器失败");// 数据异常
		}
	}

	@Override
	protected void processHttpError(Request request, String content,
			Response response) {

	}

	@Override
	protected void processRespContent(Request request,
			JSONObject respJsonobject, Response response) {

	}

	@Override
	public void unpackData(ByteBuf dataContent, Request request,
			Response response) {
		Log.e(TAG, "Capacity = " + dataContent.capacity() + ",readableBytes =  "
				+ dataContent.readableBytes() + ", writerIndex = "
				+ dataContent.writerIndex());

		ByteBufInputStream bbis = new ByteBufInputStream(dataContent);
		try {
			// The frame header is two unsigned big-endian shorts, type then payload length, so a
			// payload is at most 65535 bytes; e.g. 00 06 00 0B means type 6 followed by 11 bytes
			// of UTF-8 JSON.
			int type = bbis.readUnsignedShort();
			int length = bbis.readUnsignedShort();

			// Type 22 returns at once, leaving the response with no id, data or code set here.
			if (type == 22) {
				return;
			}
			Log.e(TAG, "type---" + type + ", length = " + length);
			response.setResponseId(type);

			byte[] data = new byte[length];

			// readFully throws if fewer than length bytes remain, which sends a truncated frame to
			// the catch.
			bbis.readFully(data, 0, length);
			String s = new String(data, "UTF-8");
			response.setResultData(new Gson().fromJson(s, request
					.getTypeToken().getType()));
			response.setResultDesc("");
		} catch (Exception e) {
			response.setResultDesc("");
			response.setResultCode(-1);
			e.printStackTrace();
		}
	}

	@Override
	public ByteBuf packData(Request request) {

		// The request data must be a Gson JsonObject; anything else fails this cast with a
		// ClassCastException, which the IOException handler below does not catch.
		String s = ((JsonObject) request.getData()).toString();

		byte[] data = s.getBytes();

		/* 如果要自定义内存申请者可以按如下代码实现 */
		ByteBufAllocator bba = new UnpooledByteBufAllocator(false);
		// Initial capacity is exactly header plus payload, with room to grow to twice that.
		UnpooledHeapByteBuf ubb = new UnpooledHeapByteBuf(bba,
				(4 + s.getBytes().length), (4 + s.getBytes().length) * 2);

		ByteBufOutputStream bbos = new ByteBufOutputStream(ubb);
		try {
			// writeShort keeps only the low 16 bits of the action id.
			bbos.writeShort(request.getActionId());
			// An empty JsonObject serializes as "{}", the only two-character form, so it is sent
			// as a bare header with length 0 and no payload.
			if (s.length() == 2) {
				bbos.writeShort(0);
			} else {
				bbos.writeShort(data.length);
				bbos.write(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return ubb;
	}

	@Override
	public String getHost() {
		return DeviceInfoPreferences.getInstance().getDeviceInfo().host;
	}

	@Override
	public int getPort() {
		return DeviceInfoPreferences.getInstance().getDeviceInfo().port;
	}

	@Override
	public String getUrl(int actionId, Object data) {
		// Returns null for action ids that FusionUrl has no entry for.
		return FusionUrl.getApiUrl(actionId);
	}

	@Override
	protected void fireHttpErrorResult(Request request, HttpResponse response) {
		super.fireHttpErrorResult(request, response);
	}
	
	
	/**
	 * Merges request data (only when it is a Map), then headers overriding same-named keys, then a
	 * fixed "secret" entry, and hashes the joined values with MD5, lowercased. With no data the
	 * keys sort as origin, secret, timestamp, token, so the hashed text is "4" + secret +
	 * timestamp + token with no separators.
	 */
	private String createVertifyMd5Token(HashMap<String, String> header, Object requestDatas) {

		StringBuilder newSign = new StringBuilder();
		HashMap<String, String> newHash = new HashMap<String, String>();

		if (requestDatas != null && requestDatas instanceof Map<?, ?>) {
			HashMap<String, String> oriParams = (HashMap<String, String>) requestDatas;
			newHash.putAll(oriParams);
		}

		if (header != null) {
			newHash.putAll(header);
		}
		newHash.put("secret", "SIGN_SECRET_PLACEHOLDER");

		// values are concatenated in sorted key order before hashing
		Object[] arraykeys = newHash.keySet().toArray();
		Arrays.sort(arraykeys);
		for (Object key : arraykeys) {
			newSign.append(newHash.get(key));
		}

		return MD5Util.MD5(newSign.toString()).toLowerCase();
	}

	/**
	 * Masks off sign extension, e.g. byte 0xF0 (-16) gives 240.
	 */
	public static int unsignedByteToInt(byte b) {
		return b & 0xFF;
	}
}
