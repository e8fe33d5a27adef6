/*
 * Gson target whose only field is the int mode, 0 when absent.
 */
package com.cyneza.danao.model;

public class MessageType_Get_Mode_Response {

    public int mode;
}
