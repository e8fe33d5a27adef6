/*
 * Dialog base that lets a subclass own one loading dialog. Creating one dismisses a showing
 * predecessor and replaces it. Show, dismiss and the setters act on the current dialog and do
 * nothing while it is null.
 */
package com.cyneza.danao.base;

import android.content.Context;

import cn.raltero.framework.dialog.BaseFrameworkDialog;

import com.raltero.view.alert.CustomProgressDialog;

public abstract class BaseDialog extends BaseFrameworkDialog {

	/**
	 * Null until a createLoadingDialog overload runs, so calling the other helpers before that has
	 * no effect.
	 */
	private CustomProgressDialog mDialog;

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	public BaseDialog(Context context) {
		super(context);
	}

	
	protected void createLoadingDialog(Context context, boolean cancelable, int messageId) {
		if(isLoadingDialogShowing())
			mDialog.dismiss();
		mDialog = new CustomProgressDialog(context, cancelable, messageId);
		
	}
	
	protected void createLoadingDialog(Context context, boolean cancelable, String message) {
		if(isLoadingDialogShowing())
			mDialog.dismiss();
		mDialog = new CustomProgressDialog(context, cancelable, message);
		
	}
	
	protected void showLoadingDialog() {
		if(mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		
	}
	
	protected void dismissLoadingDialog() {
		if(isLoadingDialogShowing())
			mDialog.dismiss();
	}
	
	protected void setLoadingDialogMessage(String message) {
		if(mDialog != null) {
			mDialog.setMessage(message);
		}
		
	}
	
	protected void setLoadingDialogMessage(int messageId) {
		if(mDialog != null) {
			mDialog.setMessage(messageId);
		}
		
	}
	
	protected void setLoadingDialogCanelable(boolean flag) {
		if(mDialog != null) {
			mDialog.setCancelable(flag);
		}
		
	}
	
	/**
	 * False when no loading dialog has been created.
	 */
	protected boolean isLoadingDialogShowing() {
		if(mDialog != null) {
			return mDialog.isShowing();
		}
		return false;
	}

}
