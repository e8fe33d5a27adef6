/*
 * Base service that builds framework requests addressed back to itself, passes them to a
 * processor, and manages one progress dialog and one confirm popup. createRequestInfo sets the
 * action id, data and the service as response listener. processHttpActionByRequest hands the
 * request to the processor. The loading-dialog helpers share mDialog and need a
 * createLoadingDialog call before showLoadingDialog. showPopWindow inflates a two-button layout
 * and reports the choice through a BaseAppCallback.
 */
package com.cyneza.danao.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raltero.framework.net.Processor;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.service.BaseFrameworkService;

import com.cyneza.danao.R;
import com.raltero.view.alert.CustomProgressDialog;

/**
 * service的基类
 *
 */
public abstract class BaseService extends BaseFrameworkService {
    private CustomProgressDialog mDialog;
    private PopupWindow popupWindow;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Create a request information for action we want to process.
     */
    public Request createRequestInfo(int actionId, Object data) {
        // The request is tagged with the concrete subclass name, and the service itself is
        // registered to receive the response.
        Request requestInfo = new Request(getClass().getName());
        requestInfo.setActionId(actionId);
        requestInfo.setData(data);
        requestInfo.setResponseListener(this);

        return requestInfo;
    }

    public Request processHttpActionByRequest(Processor processor, Request request){
        // With a null processor, the request is returned without being sent.
        if (processor != null) {
            processor.processRequest(request);
        }

        return request;
    }

    /**
     * 创建加载圈
     */
    protected void createLoadingDialog(Context context, boolean canelable, int message) {
        // A dialog still showing is dismissed before its reference is overwritten, so it cannot be
        // orphaned on screen.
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

        // Showing is skipped before creation and while the dialog is already visible.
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

    @Override
    public void handleFragmentMessage(String s, int i, Object o) {

    }

    @Override
    protected int getSystemBarColor() {
        return 0;
    }

    public void showPopWindow(String title , String desc , BaseAppCallback callback){
        // The view with id cannal is wired to onSuccess and the one with id iv_commit to
        // onError(0, ""), so callback must be non-null before either is clicked.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_add, null, false);
        TextView confirm = view.findViewById(R.id.cannal);
        TextView cancel = view.findViewById(R.id.iv_commit);
        TextView title_tv = view.findViewById(R.id.title);
        TextView desc_tv = view.findViewById(R.id.describe);
        title_tv.setText(title);
        desc_tv.setText(desc);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listeners read the field when clicked, so they always act on the popup
                // assigned below.
                popupWindow.dismiss();
                callback.onSuccess();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();
                popupWindow = null;
                callback.onError(0,"");
            }
        });
        // The popup is full screen and focusable, so it takes input until one of its two buttons
        // dismisses it.
        popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

        //出现PopWindow
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);

        popupWindow.setBackgroundDrawable(getResources().getDrawable( R.color.touminghui));

        popupWindow.setOutsideTouchable(true);
    }

    private void  closePopWindow(){
        popupWindow.dismiss();
        popupWindow = null;
    }


}
