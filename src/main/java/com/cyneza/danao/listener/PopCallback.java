/*
 * Two-outcome callback: onError receives a button id and its text, onSuccess receives text.
 */
package com.cyneza.danao.listener;

public interface PopCallback {
    void onError(int cancelButtonId, String cancelButtonText);

    void onSuccess(String text);
}
