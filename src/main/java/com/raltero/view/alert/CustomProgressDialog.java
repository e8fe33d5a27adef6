package com.raltero.view.alert;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with a message, built on ProgressDialog (setMessage(String), show, dismiss,
 * isShowing and setCancelable come from there).
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context, boolean cancelable, int messageId) {
        this(context, cancelable, context.getString(messageId));
    }

    public CustomProgressDialog(Context context, boolean cancelable, String message) {
        super(context);
        setCancelable(cancelable);
        setMessage(message);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }
}
