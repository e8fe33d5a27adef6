/*
 * Generic holder for a server reply that Gson fills from JSON. The processors in this package
 * treat MSG equal to "success" as success, then hand data on as the result and NOTICE as the
 * description; otherwise MSG becomes the error text.
 */
package com.cyneza.danao.base;

/**
 * (http获取)存储数据
 */
public class BaseHttpResult<T> {
    public String MSG; //消息，提示用户
    public String NOTICE;//消息
    public T data;//数据


    public String getMSG() {
        return MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public String getNOTICE() {
        return NOTICE;
    }

    public void setNOTICE(String NOTICE) {
        this.NOTICE = NOTICE;
    }


    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseHttpResult{" +
                "MSG='" + MSG + '\'' +
                ", NOTICE='" + NOTICE + '\'' +
                ", data=" + data +
                '}';
    }
}
