/*
 * Groups the numeric ids that name HTTP actions and TCP and UDP message types.
 */
package com.cyneza.danao.common;

public final class FusionAction {
	/**
	 * Ids offset from 4000 that FusionUrl maps to API URLs; the members are not declared in
	 * numeric order.
	 */
	public interface ConfigActionType {
		final static int BASE = 4000;
		final static int SAVE_DEVICE_CONFIG = BASE + 2;
		final static int GET_DEVICE_CONFIG = BASE + 1;
		final static int VERSION_CHECK = BASE + 4;
		final static int SAVE_CONFIG = BASE + 5;
		
	}

	/**
	 * Values for the 2-byte type field of TCP frames; each response id is its request id plus one,
	 * e.g. Get_Mode 0x07 is answered with 0x08.
	 */
	public interface TcpActionType {
		final static int MessageType_Software_Uptate = 0x01;
		final static int MessageType_Software_Uptate_Response = 0x02;
		final static int MessageType_Request_HW_SW_Version = 0x05;
		final static int MessageType_Request_HW_SW_Version_Response = 0x06;
		final static int MessageType_Get_Mode = 0x07;
		final static int MessageType_Get_Mode_Response = 0x08;
		final static int MessageType_Request_Configuration = 0x09;
		final static int MessageType_Request_Configuration_Response = 0x0A;
		final static int MessageType_Uptate_Configuration = 0x0B;
		final static int MessageType_Uptate_Configuration_Response = 0x0C;
		final static int MessageType_Uptate_CodeTable = 0x0D;
		final static int MessageType_Uptate_CodeTable_Response = 0x0E;
		final static int MessageType_Control_Command = 0x0F;
		final static int MessageType_Control_Command_Response = 0x10;
		final static int MessageType_Set_Mode = 0x11;
		final static int MessageType_Set_Mode_Response = 0x12;
		final static int MessageType_Uptate_Mode_Cfg = 0x13;
		final static int MessageType_Uptate_Mode_Cfg_Response = 0x14;
	}

	/**
	 * UDP message types; 0x03 appears under two names, and FusionType keys its decoders on these
	 * values.
	 */
	public interface UdpActionType {
		final static int Udp_Lost_Connect = 0x00;//设备当前为断开状态
		final static int Udp_broad = 0x03;
		final static int MessageType_APP_Broadcast = 0x03;// 发送广播
		final static int MessageType_APP_Broadcast_Response = 0x04;// 广播返回
	}
}
