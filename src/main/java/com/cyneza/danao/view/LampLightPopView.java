/*
 * Shows a bottom popup of six lamp buttons. A tap sends a control command over a short TCP
 * request. A long press opens an inline editor that renames that button. The constructor loads
 * DeviceInformation once into info, labels the buttons with any saved names, and wires the
 * listeners. onLongClick records in position which button is being renamed and prefills et_name;
 * the ok branch of onClick writes the trimmed name into the matching info field and button, then
 * saves info through setDeviceLight. A global layout listener hides the editor when it moves above
 * a recorded baseline. Command replies store the returned mode.
 */
package com.cyneza.danao.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.StringUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.base.BasePopupwindow;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.MessageType_Control_Command_Response;
import com.cyneza.danao.utils.KeyBoardUtils;

/**
 * 开关按钮
 */
public class LampLightPopView extends BasePopupwindow implements OnClickListener, OnLongClickListener
{
  private View mMenuView;

  private Button btn_bideng, btn_tongdeng, btn_fenwei, btn_xingkong, btn_dideng, btn_dengdai;
  private TextView tv_close;

  private RelativeLayout ll_edit;
  private EditText et_name;
  private TextView ok;
  private RelativeLayout pop_layout;
  /**
   * Loaded once in the constructor and edited in place by the ok handler; sendShortTcpRequest
   * reads a fresh copy instead.
   */
  private DeviceInformation info;
  /**
   * Which button is being renamed: 1 to 6 follow the button order, from btn_bideng to btn_dengdai,
   * and 0 means none has been long-pressed yet.
   */
  private int position = 0;
  private View rootView;
  private Context context;
  /**
   * False until the first layout pass records baselineY; onLongClick resets it so that the next
   * pass records a new baseline.
   */
  private boolean isinit = false;
  private int baselineY;



  @SuppressWarnings("deprecation")
  public LampLightPopView(final Context context)
  {
    super(context);
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // This must return non-null, because the light_* fields are read below without a check.
    info = DeviceInfoPreferences.getInstance().getDeviceInfo();
    mMenuView = inflater.inflate(R.layout.pop_lamplight, null);
    btn_bideng = mMenuView.findViewById(R.id.btn_bideng);
    btn_tongdeng = mMenuView.findViewById(R.id.btn_tongdeng);
    btn_fenwei = mMenuView.findViewById(R.id.btn_fenwei);
    btn_xingkong = mMenuView.findViewById(R.id.btn_xingkong);
    btn_dideng = mMenuView.findViewById(R.id.btn_dideng);
    btn_dengdai = mMenuView.findViewById(R.id.btn_dengdai);
    tv_close = mMenuView.findViewById(R.id.tv_close);
    ll_edit = mMenuView.findViewById(R.id.ll_edit);
    et_name = mMenuView.findViewById(R.id.et_name);
    ok = mMenuView.findViewById(R.id.ok);
    pop_layout = mMenuView.findViewById(R.id.pop_layout);
    rootView = mMenuView.findViewById(R.id.root_layout);
    // 编辑框位置上移时隐藏编辑框
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        // The editor is hidden whenever its on-screen Y is above the baseline: with baselineY
        // 1200, a layout that puts ll_edit at 700 hides it, and one at 1200 leaves it alone.
        int[] loc = new int[2];
        ll_edit.getLocationOnScreen(loc);
        int screenY = loc[1];
        if (!isinit)
        {
          baselineY = loc[1];
          isinit = true;
        }
        if (baselineY > screenY)
        {
          ll_edit.setVisibility(View.GONE);
        }
      }
    });
    btn_bideng.setOnClickListener(this);
    btn_tongdeng.setOnClickListener(this);
    btn_fenwei.setOnClickListener(this);
    btn_xingkong.setOnClickListener(this);
    btn_dideng.setOnClickListener(this);
    btn_dengdai.setOnClickListener(this);
    tv_close.setOnClickListener(this);
    ok.setOnClickListener(this);
    pop_layout.setOnClickListener(this);
    btn_bideng.setOnLongClickListener(this);
    btn_tongdeng.setOnLongClickListener(this);
    btn_fenwei.setOnLongClickListener(this);
    btn_xingkong.setOnLongClickListener(this);
    btn_dideng.setOnLongClickListener(this);
    btn_dengdai.setOnLongClickListener(this);
    et_name.setOnFocusChangeListener(new OnFocusChangeListener()
    {

      @Override
      public void onFocusChange(View v, boolean hasFocus)
      {
        if (!hasFocus)
        {
          // Losing focus closes the keyboard and hides the editor without saving the typed text.
          KeyBoardUtils.closeKeybord(context, et_name);
          ll_edit.setVisibility(View.GONE);
        }

      }
    });
    // A saved name replaces the layout's label only when it is non-empty; otherwise the label from
    // the XML stays.
    if (!StringUtils.isEmpty(info.light_one))
    {
      btn_bideng.setText(info.light_one);
    }
    if (!StringUtils.isEmpty(info.light_two))
    {
      btn_tongdeng.setText(info.light_two);
    }
    if (!StringUtils.isEmpty(info.light_three))
    {
      btn_fenwei.setText(info.light_three);
    }
    if (!StringUtils.isEmpty(info.light_four))
    {
      btn_xingkong.setText(info.light_four);
    }
    if (!StringUtils.isEmpty(info.light_five))
    {
      btn_dideng.setText(info.light_five);
    }
    if (!StringUtils.isEmpty(info.light_six))
    {
      btn_dengdai.setText(info.light_six);
    }
    setContentView(mMenuView);
    setWidth(LayoutParams.FILL_PARENT);
    setHeight(LayoutParams.WRAP_CONTENT);
    setFocusable(true);
    setAnimationStyle(R.style.AnimBottom);
    ColorDrawable dw = new ColorDrawable(0x00000000);
    setBackgroundDrawable(dw);
    mMenuView.setOnTouchListener(new OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // pop_layout's top and the touch Y share mMenuView's coordinates, so a release above the
        // panel dismisses the popup and also closes the keyboard for et_name.
        int height = mMenuView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
          if (y < height)
          {
            dismiss();
            KeyBoardUtils.closeKeybord(context, et_name);
          }
        }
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
    dismissLoadingDialog();
    // Code 0 is success; otherwise the response description is shown and nothing is stored.
    if (response.getResultCode() == 0)
    {
      // Only the control-command response stores the returned mode; other ids are ignored.
      if (FusionAction.TcpActionType.MessageType_Control_Command_Response == response.getResponseId())
      {
        MessageType_Control_Command_Response result = (MessageType_Control_Command_Response) response.getResultData();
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
    // Key codes run from 44 to 49 in button order, so btn_xingkong sends 47.
    switch (view.getId())
    {
      case R.id.btn_bideng:
        sendShortTcpRequest(44);

        break;






      case R.id.btn_tongdeng:
        sendShortTcpRequest(45);

        break;


      case R.id.btn_fenwei:
        sendShortTcpRequest(46);


        break;


      case R.id.btn_xingkong:
        sendShortTcpRequest(47);

        break;


      case R.id.btn_dideng:
        sendShortTcpRequest(48);

        break;

      case R.id.btn_dengdai:
        sendShortTcpRequest(49);

        break;



      case R.id.ok:
        // The text is trimmed first, so input of only spaces counts as empty: a toast appears, the
        // editor stays open and nothing is saved.
        if (StringUtils.isEmpty(et_name.getText().toString().trim()))
        {
          Toast.makeText(context, "灯的名字不能为空", Toast.LENGTH_SHORT).show();
        }
        else
        {
          KeyBoardUtils.closeKeybord(context, et_name);
          ll_edit.setVisibility(View.GONE);
          // position picks both the info field and the button that receive the name. With position
          // 0, no field changes, but info is still saved and the field is still cleared.
          if (1 == position)
          {
            info.light_one = et_name.getText().toString().trim();
            btn_bideng.setText(et_name.getText().toString().trim());
          }
          else if (2 == position)
          {
            info.light_two = et_name.getText().toString().trim();
            btn_tongdeng.setText(et_name.getText().toString().trim());
          }
          else if (3 == position)
          {
            info.light_three = et_name.getText().toString().trim();
            btn_fenwei.setText(et_name.getText().toString().trim());
          }
          else if (4 == position)
          {
            info.light_four = et_name.getText().toString().trim();
            btn_xingkong.setText(et_name.getText().toString().trim());
          }
          else if (5 == position)
          {
            info.light_five = et_name.getText().toString().trim();
            btn_dideng.setText(et_name.getText().toString().trim());
          }
          else if (6 == position)
          {
            info.light_six = et_name.getText().toString().trim();
            btn_dengdai.setText(et_name.getText().toString().trim());
          }
          // Saves the whole cached info, so names changed earlier while this popup was open are
          // written again together.
          DeviceInfoPreferences.getInstance().setDeviceLight(info);
          // Clears the field after saving; onLongClick fills it again the next time the editor
          // opens.
          et_name.setText("");
        }

        break;


      // Tapping the panel background closes the editor and keyboard without saving.
      case R.id.pop_layout:
        KeyBoardUtils.closeKeybord(context, et_name);
        ll_edit.setVisibility(View.GONE);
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
    DeviceInformation info = DeviceInfoPreferences.getInstance().getDeviceInfo();
    if (info != null)
    {
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("mode", info.mode);
      jsonObject.addProperty("key", key);
      processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Control_Command, jsonObject,
          new TypeToken<MessageType_Control_Command_Response>()
          {
          });
    }
  }



  @Override
  public boolean onLongClick(View v)
  {
    // Makes et_name focusable and focuses it before the keyboard is opened, so the keyboard is
    // attached to this field.
    et_name.setFocusable(true);
    et_name.setFocusableInTouchMode(true);
    et_name.requestFocus();
    KeyBoardUtils.openKeybord(context, et_name);
    ll_edit.setVisibility(View.VISIBLE);
    // Forces the global layout listener to record a new baseline for the now-visible editor.
    isinit = false;
    // Prefills the saved name, or the button's default label text when none is saved, and sets
    // position for the ok handler.
    switch (v.getId())
    {
      case R.id.btn_bideng:
        position = 1;
        if (!StringUtils.isEmpty(info.light_one))
        {
          et_name.setText(info.light_one);
        }
        else
        {
          et_name.setText("壁灯");
        }
        break;






      case R.id.btn_tongdeng:
        position = 2;
        if (!StringUtils.isEmpty(info.light_two))
        {
          et_name.setText(info.light_two);
        }
        else
        {
          et_name.setText("筒灯");
        }
        break;


      case R.id.btn_fenwei:
        position = 3;
        if (!StringUtils.isEmpty(info.light_three))
        {
          et_name.setText(info.light_three);
        }
        else
        {
          et_name.setText("氛围灯");
        }

        break;


      case R.id.btn_xingkong:
        position = 4;
        if (!StringUtils.isEmpty(info.light_four))
        {
          et_name.setText(info.light_four);
        }
        else
        {
          et_name.setText("星空顶");
        }

        break;


      case R.id.btn_dideng:
        position = 5;
        if (!StringUtils.isEmpty(info.light_five))
        {
          et_name.setText(info.light_five);
        }
        else
        {
          et_name.setText("地灯");
        }

        break;


      case R.id.btn_dengdai:
        position = 6;
        if (!StringUtils.isEmpty(info.light_six))
        {
          et_name.setText(info.light_six);
        }
        else
        {
          et_name.setText("灯带");
        }

        break;
    }
    // Returning true consumes the long press, so the same release does not also reach onClick and
    // send a command.
    return true;
  }
}
