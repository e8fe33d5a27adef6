/*
 * Base activity that adds two loading dialogs to the framework activity, a general one and one for
 * HTTP work, along with a full-screen confirm popup and an asset text reader. Each dialog is
 * created first, which dismisses a showing predecessor and replaces it, and is then shown and
 * dismissed. A request error dismisses both dialogs. createRequestInfo builds requests that report
 * back to this activity, and processHttpActionByRequest sends them.
 */
package com.cyneza.danao.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.raltero.framework.activity.BaseFrameworkActivity;
import cn.raltero.framework.net.Processor;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;

import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.DaNaoApplication;
import com.cyneza.danao.R;
import com.raltero.view.alert.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class BaseActivity extends BaseFrameworkActivity {

	/**
	 * Null until a createLoadingDialog overload runs; every helper checks for null first.
	 */
	private CustomProgressDialog mDialog;
	/**
	 * Kept apart from mDialog, with no timeout, so HTTP work can hold its own dialog open.
	 */
	private CustomProgressDialog httpDialog;

	private PopupWindow popupWindow;
	/**
	 * 判断是否显示超时信息,false不显示
	 */
	protected volatile boolean shouleShowOutOfTime = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int getSystemBarColor() {
		return 0;
	}


	@Override
	public void handleFragmentMessage(String fragmentTag, int messageId, Object data) {
		
	}

	/**
	 * Hides both dialogs after the framework's own error handling, but keeps them for reuse.
	 */
	@Override
	protected void onProcessErrorUiResult(Request request, Response response) {
		super.onProcessErrorUiResult(request, response);
		if(mDialog != null) {
			mDialog.dismiss();
		}

		if(httpDialog != null) {
			httpDialog.dismiss();
		}
	}
	
	@Override
	public Request processLocalAction(Processor processor, int action, Object data, TypeToken<?> dataTypeToken) {
		return super.processLocalAction(processor, action, data, dataTypeToken);
	}
	
	@Override
	public Request processHttpAction(Processor processor, int action, Object data, TypeToken<?> dataTypeToken) {
		return super.processHttpAction(processor, action, data, dataTypeToken);
	}
	
	/**
	 * The request carries this class's name and names this activity as its response listener. It
	 * is not sent until a processor receives it.
	 */
	public Request createRequestInfo(int action,Object data) {
		Request request = new Request(this.getClass().getName());
		request.setActionId(action);
		request.setData(data);
		request.setResponseListener(this);
		return request;
	}
	
	/**
	 * With a null processor nothing is sent; the request is returned either way.
	 */
	public Request processHttpActionByRequest(Processor processor, Request request) {
		if(processor != null) {
			processor.processRequest(request);
		}
		return request;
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


	protected void createHttpLoadingDialog(Context context, boolean cancelable, String message) {
		if(httpDialog != null && httpDialog.isShowing())
			httpDialog.dismiss();
		httpDialog = new CustomProgressDialog(context, cancelable, message);
	}
	
	/**
	 * A visible dialog is not shown again, yet a 15-second dismissal is scheduled on every call.
	 * new Handler() binds to the calling thread's Looper, so call this from a thread that has one,
	 * such as the main thread.
	 */
	protected void showLoadingDialog() {
		if(mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		/**
		 * 确保dialog不会一直显示
		 */
		Handler handler = new Handler();
		// Fires 15000 ms after each call and dismisses the dialog shown by this call, not one
		// created after it.
		final CustomProgressDialog dialog = mDialog;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		}, 15000);
	}

	/**
	 * No timeout here; the dialog stays up until dismissHttpLoadingDialog or a request error.
	 */
	protected void showHttpLoadingDialog() {
		if(httpDialog != null && !httpDialog.isShowing()) {
			httpDialog.show();
		}
	}
	
	protected void dismissLoadingDialog() {
		if(isLoadingDialogShowing())
			mDialog.dismiss();
	}

	protected void dismissHttpLoadingDialog() {
		if(httpDialog != null){
			httpDialog.dismiss();
		}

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
	 * 封装的PopWindow
	 */
	public void showPopWindow(String contentString, String describeText, BaseAppCallback callback){
		// Inflated without a parent; the popup below gives it a full-screen size instead.
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_add, null,false);
		TextView confirm = contentView.findViewById(R.id.cannal);
		TextView cancel = contentView.findViewById(R.id.iv_commit);
		TextView content = contentView.findViewById(R.id.title);
		TextView describe = contentView.findViewById(R.id.describe);
		content.setText(contentString);
		describe.setText(describeText);
		// Confirm dismisses the popup and reports onSuccess but leaves popupWindow set. Cancel
		// dismisses it, clears the field and reports onError(0, ""). A null callback fails only
		// when a button is clicked.
		confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				callback.onSuccess();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				callback.onError(0,"");
			}
		});
		// Focusable and matching the parent in both directions, so it covers the window.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0,0 );
		popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(DaNaoApplication.getContext(),R.color.touminghui));

		popupWindow.setOutsideTouchable(true);
	}

	private void closePopWindow(){
		popupWindow.dismiss();
		popupWindow = null;
	}

	/**
	* @Function: getJsonFromAssets
	* @Description: 读取assets资源下的json文件
	*
	* @param: @param fileName json文件名称，包括后缀
	* @return: String 读取到的json字符串
	*/
	public String getJsonFromAssets(String fileName){
		// Lines are joined without newlines, e.g. "{" and "}" give "{}". On an IOException the
		// trace is printed and the text read so far is returned, which is empty if the asset would
		// not open.
		StringBuilder sb = new StringBuilder();
		//获得assets资源管理器
		AssetManager assetManager = getAssets();
		//使用IO流读取json文件内容，读完或出错都会关闭
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)))) {
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return sb.toString();
	}


}
