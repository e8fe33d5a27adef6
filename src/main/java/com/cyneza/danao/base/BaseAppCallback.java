package com.cyneza.danao.base;

/**
 * Two-outcome callback: onSuccess, or onError with a code and a message.
 */
public interface BaseAppCallback {

    public void onSuccess();

    public void onError(int errorCode, String msg);
}
