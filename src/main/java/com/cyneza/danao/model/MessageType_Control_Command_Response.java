/*
 * Gson target holding the int mode and key of a command reply.
 */
package com.cyneza.danao.model;

public class MessageType_Control_Command_Response {

    public int mode;
    public int key;
}
