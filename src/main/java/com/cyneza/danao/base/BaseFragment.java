/*
 * Base fragment giving subclasses one loading dialog, a full-screen confirm popup and an asset
 * text reader. Create the dialog first, then show or dismiss it; a create call dismisses a showing
 * dialog and replaces it. A request error dismisses the dialog. onDestroy dismisses and drops it
 * and also closes a showing popup. Unlike the activity base, the dialog has no automatic timeout.
 */
package com.cyneza.danao.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.raltero.framework.fragment.BaseFrameworkFragment;
import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;

import com.cyneza.danao.R;
import com.raltero.view.alert.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class BaseFragment extends BaseFrameworkFragment {

    /**
     * Null until created; each helper checks for null, so they do nothing before the first create
     * call.
     */
    private CustomProgressDialog mDialog;
    /**
     * Set by showPopWindow. Cancel resets it to null while confirm only dismisses it, which is why
     * onDestroy checks isShowing as well.
     */
    private PopupWindow popupWindow;

    /**
     * The dialog and a showing popup are dismissed on destroy so they do not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Framework handling runs first, then the dialog is hidden but kept for reuse.
     */
    @Override
    protected void onProcessErrorUiResult(Request request, Response response) {
        super.onProcessErrorUiResult(request, response);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    protected void createLoadingDialog(Context context, boolean cancelable, int messageId) {
        if (isLoadingDialogShowing())
            mDialog.dismiss();
        mDialog = new CustomProgressDialog(context, cancelable, messageId);

    }

    protected void createLoadingDialog(Context context, boolean cancelable, String message) {
        if (isLoadingDialogShowing())
            mDialog.dismiss();
        mDialog = new CustomProgressDialog(context, cancelable, message);

    }

    protected void showLoadingDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

    }

    protected void dismissLoadingDialog() {
        if (isLoadingDialogShowing())
            mDialog.dismiss();
    }

    protected void setLoadingDialogMessage(String message) {
        if (mDialog != null) {
            mDialog.setMessage(message);
        }

    }

    protected void setLoadingDialogMessage(int messageId) {
        if (mDialog != null) {
            mDialog.setMessage(messageId);
        }

    }

    protected void setLoadingDialogCanelable(boolean flag) {
        if (mDialog != null) {
            mDialog.setCancelable(flag);
        }

    }

    protected boolean isLoadingDialogShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

    /**
     * 封装的PopWindow
     */
    public void showPopWindow(String contentString, String describeText, BaseAppCallback callback) {
        // Inflates with getActivity(), so the fragment must be attached when this is called.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_add, null, false);
        TextView confirm = contentView.findViewById(R.id.cannal);
        TextView cancel = contentView.findViewById(R.id.iv_commit);
        TextView content = contentView.findViewById(R.id.title);
        TextView describe = contentView.findViewById(R.id.describe);
        content.setText(contentString);
        describe.setText(describeText);
        // Confirm reports onSuccess and cancel reports onError(0, ""), each after dismissing the
        // popup. The callback is used only on click, so it must be non-null by then.
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                callback.onSuccess();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                callback.onError(0, "");
            }
        });
        // Focusable and matching the parent in both directions, so it covers the window.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        // Resolved through the fragment's resources, which also requires the fragment to be
        // attached.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.touminghui));

        popupWindow.setOutsideTouchable(true);
    }

    private void closePopWindow() {
        popupWindow.dismiss();
        popupWindow = null;
    }

    public String getJsonFromAssets(String fileName) {
        // Lines are joined without newline characters, e.g. "a" and "b" give "ab". An IOException
        // prints the trace and returns what was read so far, which is empty if the asset could not
        // be opened. getActivity() must be non-null here too.
        StringBuilder sb = new StringBuilder();
        //获得assets资源管理器
        AssetManager assetManager = getActivity().getAssets();
        //使用IO流读取json文件内容，读完或出错都会关闭
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
