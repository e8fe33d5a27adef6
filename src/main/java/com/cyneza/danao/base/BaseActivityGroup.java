/*
 * Activity-group base that keeps one optional loading dialog. A create call replaces it, show and
 * dismiss act on the current one, and both a request error and onDestroy dismiss it. Unlike the
 * activity base, showing the dialog schedules no timeout.
 */
package com.cyneza.danao.base;

import android.app.Dialog;
import android.content.Context;

import cn.raltero.framework.activity.BaseFrameworkActivityGroup;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;

import com.raltero.view.alert.CustomProgressDialog;

public abstract class BaseActivityGroup extends BaseFrameworkActivityGroup {

	private CustomProgressDialog mDialog;
	
	/**
	 * Drops the dialog after dismissing it, so the destroyed group holds no reference to it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	protected int getSystemBarColor() {
		return 0;
	}


	@Override
	public void handleFragmentMessage(String fragmentTag, int messageId, Object data) {
		
	}

	@Override
	protected void onProcessErrorUiResult(Request request, Response response) {
		super.onProcessErrorUiResult(request, response);
		if(mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * A showing dialog is dismissed before it is replaced; the new one stays hidden until
	 * showLoadingDialog runs.
	 */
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
	
	protected boolean isLoadingDialogShowing() {
		if(mDialog != null) {
			return mDialog.isShowing();
		}
		return false;
	}
	
	/**
	 * Returns the current dialog, which is null before any createLoadingDialog call, so callers
	 * can configure it directly.
	 */
	protected Dialog getCustomProgressDialog() {
		return mDialog;
	}
}
