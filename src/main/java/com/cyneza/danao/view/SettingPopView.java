/*
 * Builds and immediately shows a full-screen popup that asks for a description, with the keyboard
 * opened on the text field. It creates its own PopupWindow in popupWindow and shows it at the top
 * centre during construction. The view found by R.id.cannal (held as commit) closes the keyboard,
 * dismisses the popup and passes the trimmed text to callback.onSuccess. The view found by
 * R.id.iv_commit (held as cancel) closes it the same way and calls callback.onError with code 0
 * and an empty message.
 */
package com.cyneza.danao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyneza.danao.R;
import com.cyneza.danao.base.BasePopupwindow;
import com.cyneza.danao.listener.PopCallback;
import com.cyneza.danao.utils.KeyBoardUtils;

/**
 * 输入描述的弹窗
 */
public class SettingPopView extends BasePopupwindow
{
  private PopupWindow popupWindow;



  @SuppressLint("NewApi")
  public SettingPopView(final Context context, final PopCallback callback)
  {
    super(context);
    View dialog = LayoutInflater.from(context).inflate(R.layout.pop_setting, null, false);

    TextView cancel, commit;
    commit = dialog.findViewById(R.id.cannal);
    cancel = dialog.findViewById(R.id.iv_commit);
    final EditText mdescribe = dialog.findViewById(R.id.describe);
    mdescribe.requestFocus();
    KeyBoardUtils.openKeybord(context, mdescribe);
    commit.setOnClickListener(new View.OnClickListener() {   
		@Override
		public void onClick(View v) {
			KeyBoardUtils.closeKeybord(context, mdescribe);
			popupWindow.dismiss();
			callback.onSuccess(mdescribe.getText().toString().trim());
		}
	});
    cancel.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        KeyBoardUtils.closeKeybord(context, mdescribe);
        popupWindow.dismiss();
        popupWindow = null;
        callback.onError(0, "");
      }
    });

    // The final true makes the window focusable, so the EditText can receive keyboard input.
    popupWindow = new PopupWindow(dialog, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
    popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.touminghui));
    //点击空白处时，隐藏掉pop窗口  
    popupWindow.setOutsideTouchable(true);
    popupWindow.showAtLocation(dialog, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
  }



  @Override
  protected void initViews()
  {


  }



  @Override
  protected void initEvents()
  {


  }



  @Override
  protected void initData()
  {


  }

}
