/*
 * Shows a bottom-anchored popup of ten digit buttons, each of which sends a control command over a
 * short TCP request. The constructor inflates the layout, routes every button and the close text
 * to onClick, and configures the window. onClick maps each button to a fixed key code and calls
 * sendShortTcpRequest, which builds a JSON body from the stored device mode plus that key and
 * hands it to processShortTcpAction. The reply comes back in onProcessTcpShortResult, which stores
 * the returned mode through setDeviceInfoMode; sendShortTcpRequest reads mode from getDeviceInfo
 * on every call. A touch released above the content panel dismisses the popup.
 */
package com.cyneza.danao.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.base.BasePopupwindow;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.MessageType_Control_Command_Response;

/**
 * 数字键盘按钮
 */
public class KeyboardPopView extends BasePopupwindow implements OnClickListener
{
  /**
   * Root of the inflated layout; it is both the window content and the view searched for
   * pop_layout on every touch.
   */
  private View mMenuView;

  private Button btn_one, btn_two, btn_three, btn_four,btn_five,btn_six,btn_seven,btn_eight,btn_nine, btn_zero;
  private TextView tv_close;



  @SuppressWarnings("deprecation")
  public KeyboardPopView(final Context context)
  {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so the root's own layout params are not applied; the window size is
    // set below instead.
    mMenuView = inflater.inflate(R.layout.pop_pop_lamplight, null);


    btn_one = mMenuView.findViewById(R.id.btn_one);
    btn_two = mMenuView.findViewById(R.id.btn_two);
    btn_three = mMenuView.findViewById(R.id.btn_three);
    btn_four = mMenuView.findViewById(R.id.btn_four);
    btn_five = mMenuView.findViewById(R.id.btn_five);
    btn_six = mMenuView.findViewById(R.id.btn_six);
    btn_seven = mMenuView.findViewById(R.id.btn_seven);
    btn_eight = mMenuView.findViewById(R.id.btn_eight);
    btn_nine = mMenuView.findViewById(R.id.btn_nine);
    btn_zero = mMenuView.findViewById(R.id.btn_zero);
    tv_close = mMenuView.findViewById(R.id.tv_close);


    btn_one.setOnClickListener(this);
    btn_two.setOnClickListener(this);
    btn_three.setOnClickListener(this);
    btn_four.setOnClickListener(this);
    btn_five.setOnClickListener(this);
    btn_six.setOnClickListener(this);
    btn_seven.setOnClickListener(this);
    tv_close.setOnClickListener(this);
    btn_eight.setOnClickListener(this);
    btn_nine.setOnClickListener(this);
    btn_zero.setOnClickListener(this);


    setContentView(mMenuView);
    setWidth(LayoutParams.FILL_PARENT);
    setHeight(LayoutParams.WRAP_CONTENT);
    setFocusable(true);
    setAnimationStyle(R.style.AnimBottom);
    // Fully transparent, so only the layout's own drawing shows while the window still has a
    // background drawable.
    ColorDrawable dw = new ColorDrawable(0x00000000);
    setBackgroundDrawable(dw);
    // 点击弹窗内容以上的区域时关闭弹窗
    mMenuView.setOnTouchListener(new OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // Both values are in mMenuView's coordinates because the listener sits on mMenuView: with
        // pop_layout's top at 400, a release at y=250 dismisses, while one at y=500 does not.
        int height = mMenuView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
          if (y < height)
          {
            dismiss();
          }
        }
        // Every touch is consumed, including those that do not dismiss.
        return true;
      }
    });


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



  @Override
  protected void onProcessTcpShortResult(Request request, Response response)
  {
    super.onProcessHttpResult(request, response);

    // Hides the loading dialog before either outcome is handled.
    dismissLoadingDialog();

    // A result code of 0 is success; any other code shows the server's description instead.
    if (response.getResultCode() == 0)
    {
      // Only the control-command response updates stored state; other response ids are ignored.
      if (FusionAction.TcpActionType.MessageType_Control_Command_Response == response.getResponseId())
      {
        MessageType_Control_Command_Response result = (MessageType_Control_Command_Response) response.getResultData();
        // Only mode is set on this fresh object before it is passed to setDeviceInfoMode.
        DeviceInformation info = new DeviceInformation();
        info.mode = result.mode;
        DeviceInfoPreferences.getInstance().setDeviceInfoMode(info);
      }
    }
    else
    {
      show(response.getResultDesc());
    }

  }



  @Override
  public void onClick(View view)
  {
    // Key codes rise by one in button order from 100 for btn_one, so btn_five sends 104 and
    // btn_zero sends 109.
    switch (view.getId())
    {
      case R.id.btn_one:
        sendShortTcpRequest(100);


        break;






      case R.id.btn_two:
        sendShortTcpRequest(101);

        break;


      case R.id.btn_three:
        sendShortTcpRequest(102);


        break;


      case R.id.btn_four:
        sendShortTcpRequest(103);

        break;


      case R.id.btn_five:
        sendShortTcpRequest(104);

        break;

      case R.id.btn_six:
        sendShortTcpRequest(105);

        break;

      case R.id.btn_seven:
        sendShortTcpRequest(106);

        break;


      case R.id.btn_eight:
        sendShortTcpRequest(107);

        break;


      case R.id.btn_nine:
        sendShortTcpRequest(108);

        break;

      case R.id.btn_zero:
        sendShortTcpRequest(109);

        break;

      case R.id.tv_close:

        dismiss();

        break;
    }
  }



  /**
   * 发送tcp请求
   */
  public void sendShortTcpRequest(int key)
  {
    // When no device info is stored, nothing is sent and the user gets no feedback.
    DeviceInformation info = DeviceInfoPreferences.getInstance().getDeviceInfo();
    if (info != null)
    {
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("mode", info.mode);
      jsonObject.addProperty("key", key);
      // The TypeToken tells the processor which type to parse the reply into;
      // onProcessTcpShortResult casts getResultData back to that type.
      processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Control_Command, jsonObject,
          new TypeToken<MessageType_Control_Command_Response>()
          {
          });
    }
  }
}
