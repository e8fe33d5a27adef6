/*
 * Gson target with one int returnX, left at 0 when the reply omits it.
 */
package com.cyneza.danao.model;

public class MessageTypeBaseResponse {

    private int returnX;

    public int getReturnX() { return returnX; }

    public void setReturnX(int returnX) { this.returnX = returnX; }
}
