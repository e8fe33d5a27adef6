/*
 * Maps incoming message types to the Gson type their JSON payload is parsed into; the UDP
 * processor looks up each received type here.
 */
package com.cyneza.danao.common;

import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.model.MessageType_APP_Broadcast_Response;

import java.util.HashMap;
import java.util.Map;

public class FusionType {
	private final static Map<Integer, TypeToken> RESPONSE_TYPE = new HashMap<Integer, TypeToken>();

	static {

		// Type 0x00 payloads are parsed as a plain String.
		RESPONSE_TYPE.put(0x00, new TypeToken<String>() {
		});

		// Both the broadcast request type 0x03 and its response 0x04 parse into the same response
		// model.
		RESPONSE_TYPE.put(FusionAction.UdpActionType.MessageType_APP_Broadcast,
				new TypeToken<MessageType_APP_Broadcast_Response>() {
				});

		RESPONSE_TYPE.put(
				FusionAction.UdpActionType.MessageType_APP_Broadcast_Response,
				new TypeToken<MessageType_APP_Broadcast_Response>() {
				});

	}

	/**
	 * Returns null for unregistered ids, which the UDP processor reports as code -1.
	 */
	public static TypeToken getTypeToken(int id) {
		if (RESPONSE_TYPE.containsKey(id)) {
			return RESPONSE_TYPE.get(id);
		} else {
			return null;
		}
	}


}
