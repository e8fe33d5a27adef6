/*
 * A dialog with a transparent window background showing a message in the dialog_loading layout,
 * dismissed by a touch outside it.
 */
package com.cyneza.danao.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.cyneza.danao.R;

public class LoadingDialog extends Dialog {

    private TextView tvMsg;

    /**
     * The shorter constructors both end in the String one, so the layout is always set before the
     * message.
     */
    public LoadingDialog(Context context) {
        this(context,"处理中...");
    }

    public LoadingDialog(Context context, int messageId) {
        this(context,context.getString(messageId));
    }


    public LoadingDialog(Context context, String message) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_loading);
        tvMsg = findViewById(R.id.tv_msg);
        tvMsg.setText(message);
        setCanceledOnTouchOutside(true);

    }

    /**
     * Returns this so calls chain, e.g. new LoadingDialog(ctx).setMessage(text).show().
     */
    public LoadingDialog setMessage(String message) {
        tvMsg.setText(message);
        return this;
    }

}
