/*
 * Popup window base that keeps at most one progress dialog in mDialog. createLoadingDialog
 * replaces it, first dismissing any dialog still showing. The show, dismiss, message and
 * cancelable helpers act on the current dialog and do nothing until one has been created, so a
 * create call must come before showLoadingDialog.
 */
package com.cyneza.danao.base;

import android.content.Context;

import cn.raltero.framework.popupwindow.BaseFrameworkPopwindow;

import com.raltero.view.alert.CustomProgressDialog;

/**
 * Base popupWindow:
 *
 * 显示加载
 */
public abstract class BasePopupwindow extends BaseFrameworkPopwindow {
    /**
     * Holds the single progress dialog; it stays null until createLoadingDialog runs.
     */
    private CustomProgressDialog mDialog;

    public BasePopupwindow(Context context) {
        super(context);
    }
    /**
     * 创建加载圈
     */
    protected void createLoadingDialog(Context context, boolean canelable, int message) {
        // The old dialog is dismissed before its reference is replaced, so it is not left on
        // screen with nothing able to close it.
        if (isLoadingDialogShowing()) {
            mDialog.dismiss();
        }
        mDialog = new CustomProgressDialog(context, canelable, message);
    }

    protected void createLoadingDialog(Context context, boolean canelable, String message) {
        if (isLoadingDialogShowing()) {
            mDialog.dismiss();
        }
        mDialog = new CustomProgressDialog(context, canelable, message);
    }

    /**
     * 显示加载圈
     */
    protected void showLoadingDialog() {

        // This guard makes repeated calls harmless: nothing is shown before creation, and a dialog
        // already showing is not shown twice.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

    }

    /**
     * 关闭加载圈
     */
    protected void dismissLoadingDialog() {
        if (isLoadingDialogShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 更改加载框文字
     */
    protected void setLoadingDialogMessage(String message) {
        if (mDialog != null) {

            mDialog.setMessage(message);
        }
    }
    protected void setLoadingDialogMessage(int message) {
        if (mDialog != null) {
            mDialog.setMessage(message);
        }
    }

    /**
     * 是否可取消
     */
    protected void setLoadingDialogCanelable(boolean canelable) {
        if (mDialog != null) {
            mDialog.setCancelable(canelable);
        }
    }

    /**
     * 加载圈是否显示
     */
    protected boolean isLoadingDialogShowing() {
        if (mDialog != null) {

            return mDialog.isShowing();
        } else {

            return false;
        }
    }
}
