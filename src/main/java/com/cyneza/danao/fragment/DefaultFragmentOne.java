/*
 * A remote-control screen for a device. Each tap or held press on its buttons becomes a numbered
 * control command, sent as a short TCP request, and a drop-down list lets the user switch the
 * device between modes. onClick maps tap-only views to command keys. Held direction and volume
 * buttons go through a scheduled executor that posts view ids to EventHandler, while held channel
 * buttons use a polling thread and a second Handler. Every command carries the mode stored in
 * DeviceInfoPreferences, and replies write the new mode back there. The mode list and its spinner
 * label are rebuilt on resume and when a sticky EventBus string arrives.
 */
package com.cyneza.danao.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.base.BaseAppCallback;
import com.cyneza.danao.base.BaseFragment;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.common.view.SpinerPopWindow;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.MessageType_Control_Command_Response;
import com.cyneza.danao.model.MessageType_Get_Mode_Response;
import com.cyneza.danao.model.ModelInfo;
import com.cyneza.danao.model.SceneInfo;
import com.cyneza.danao.utils.GlideBlurformation;
import com.cyneza.danao.utils.MyLog;
import com.cyneza.danao.utils.VibrateHelp;
import com.cyneza.danao.view.KeyboardPopView;
import com.cyneza.danao.view.LampLightPopView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for buttons that fire once and as the touch listener for buttons that
 * repeat while held, so every control on the layout is routed through onClick or onTouch.
 */
public class DefaultFragmentOne extends BaseFragment implements View.OnClickListener,View.OnTouchListener {

	public static final String TAG = "DefaultFragmentOne";
	private TextView tv_silence,popup,caption,audiotrac;
	private ImageButton btn_light;
	private ImageView iv_silence;
	private RelativeLayout silence,ll_bg;
	private ImageButton home,menu,pop,top,bottom,left,right,channel_add,channel_jian,voice_jian,voice_add;
	private ImageButton next,next_fast,pouse,start,stop,pre,pre_fast,back;
	private Button ok;
	private TextView spaner,tv_123;


	private ShareUtils shareUtils;

	private ScheduledExecutorService scheduledExecutor;
	private EventHandler eventHandler;

	/**
	 * State shared between the UI thread and the channel polling thread: downTime is set on press,
	 * thisTime is refreshed by the loop, and the volatile onBtnTouch keeps the loop running; both
	 * channel buttons share this one flag.
	 */
	long downTime=0;
	long thisTime=0;
	volatile boolean onBtnTouch=false;
	/**
	 * Flipped on each tap of the silence view to choose between two commands; it starts false, so
	 * the first tap sends 73 and the next sends 74, without reading any state back from the
	 * device.
	 */
	private boolean is_silence = false;
	/**
	 * Index in modelList of the mode the user confirmed, or -1 when none is waiting; it is cleared
	 * only when a set-mode reply with mode 0 arrives.
	 */
	private int finalposition = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so the subscription lasts the
		// whole fragment life; being sticky, the last posted string is delivered at registration.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void initViews() {
		mView = View.inflate(getActivity(), R.layout.fragment_fefault_movie,null);
		
		shareUtils = new ShareUtils(getActivity());
		eventHandler = new EventHandler();
		
		tv_silence = (TextView) findViewById(R.id.tv_silence);
		iv_silence = (ImageView) findViewById(R.id.iv_silence);
		ll_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		
		
		popup = (TextView) findViewById(R.id.popup);
		caption = (TextView) findViewById(R.id.caption);
		audiotrac = (TextView) findViewById(R.id.audiotrac);
		silence = (RelativeLayout) findViewById(R.id.silence);
		home = (ImageButton) findViewById(R.id.home);
		menu = (ImageButton) findViewById(R.id.menu);
		pop = (ImageButton) findViewById(R.id.pop);
		top = (ImageButton) findViewById(R.id.top);
		bottom = (ImageButton) findViewById(R.id.bottom);
		left = (ImageButton) findViewById(R.id.left);
		right = (ImageButton) findViewById(R.id.right);
		channel_add = (ImageButton) findViewById(R.id.channel_add);
		channel_jian = (ImageButton) findViewById(R.id.channel_jian);
		voice_jian = (ImageButton) findViewById(R.id.voice_jian);
		voice_add = (ImageButton) findViewById(R.id.voice_add);
		next = (ImageButton) findViewById(R.id.next);
		next_fast = (ImageButton) findViewById(R.id.next_fast);
		pouse = (ImageButton) findViewById(R.id.pouse);
		start = (ImageButton) findViewById(R.id.start);
		stop = (ImageButton) findViewById(R.id.stop);
		pre = (ImageButton) findViewById(R.id.pre);
		pre_fast = (ImageButton) findViewById(R.id.pre_fast);
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		spaner = (TextView) findViewById(R.id.spaner);
		tv_123 = (TextView) findViewById(R.id.tv_123);
		btn_light = (ImageButton)findViewById(R.id.btn_light);

		// Views that send one command per tap use the click listener.
		btn_light.setOnClickListener(this);
		spaner.setOnClickListener(this);
		tv_123.setOnClickListener(this);
		popup.setOnClickListener(this);
		caption.setOnClickListener(this);
		audiotrac.setOnClickListener(this);
		silence.setOnClickListener(this);
		home.setOnClickListener(this);
		menu.setOnClickListener(this);
		pop.setOnClickListener(this);
		back.setOnClickListener(this);
		// Direction, volume and channel views use the touch listener instead, so a held finger can
		// keep sending commands.
		top.setOnTouchListener(this);
		bottom.setOnTouchListener(this);
		left.setOnTouchListener(this);
		right.setOnTouchListener(this);
		voice_jian.setOnTouchListener(this);
		voice_add.setOnTouchListener(this);
		pre_fast.setOnClickListener(this);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		next_fast.setOnClickListener(this);
		pouse.setOnClickListener(this);
		start.setOnClickListener(this);
		stop.setOnClickListener(this);
		ok.setOnClickListener(this);

		channel_add.setOnTouchListener(this);
		channel_jian.setOnTouchListener(this);

		// The window is given the modelList instance itself; initModeList clears and refills that
		// same list instead of replacing it, so the window keeps pointing at the current entries.
		mSpinerPopWindow = new SpinerPopWindow(getActivity(), modelList, spinnerClickListener);
		mSpinerPopWindow.setOnDismissListener(dismissListener);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// An empty bg_path falls back to the bundled background drawable; otherwise the image file
		// is used.
		String filepath = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;
		if(StringUtils.isEmpty(filepath)) {
			ll_bg.setBackgroundResource(R.drawable.background);
		} else {
			RequestOptions options = new RequestOptions().optionalCenterCrop().placeholder(R.drawable.background);
			ll_bg.setBackgroundDrawable(Drawable.createFromPath(filepath));
			Glide.with(getActivity()).asBitmap().load(filepath).apply(options)
			.apply(RequestOptions.bitmapTransform(new GlideBlurformation(getActivity())))//高斯模糊设置
			.into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					BitmapDrawable drawable = new BitmapDrawable(resource);
					ll_bg.setBackgroundDrawable(drawable);
				}
			});
		}
		// The list must be rebuilt before the label refresh, because refreshModeSelected searches
		// modelList for the stored mode.
		initModeList();
		refreshModeSelected();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
	@Override
	protected void initEvents() {
	}

	@Override
	protected void initData() {
	}

	public static DefaultFragmentOne newInstance(String param1, String param2) {
		DefaultFragmentOne fragment = new DefaultFragmentOne();
		Bundle args = new Bundle();
		args.putString("extra_data1", param1);
		args.putString("extra_data2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	
	
	/**--------------------------------------------------------------------
	 * 								Mode operation
	 * --------------------------------------------------------------------*/
	private SpinerPopWindow mSpinerPopWindow;
	private List<ModelInfo> modelList = new ArrayList<>();
	
	/**
	 * Reads the saved scene list under the key "sceneList". When it is null or empty, six default
	 * modes with ids 2, 3, 4, 5, 6 and 9 are used; otherwise each scene's mode id and name are
	 * copied in stored order. Clearing first keeps repeated resumes from adding duplicates.
	 */
	private void initModeList() {
		ArrayList<SceneInfo> list = shareUtils.getMySceneList("sceneList");
		modelList.clear();
		if (list == null || list.size() == 0) {
			modelList.add(new ModelInfo(2, "离开模式"));
			modelList.add(new ModelInfo(3, "影院模式"));
			modelList.add(new ModelInfo(4, "卡拉OK模式"));
			modelList.add(new ModelInfo(5, "有线电视"));
			modelList.add(new ModelInfo(6, "其他模式"));
			modelList.add(new ModelInfo(9, "音乐模式"));
		} else {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				modelList.add(new ModelInfo(list.get(i).getModeid(), list.get(i).getMode_name()));
			}
		}
	}
	
	/**
	 * Picking an item closes the drop-down and asks for confirmation. Only on confirmation does
	 * the label change, the position get recorded and a set-mode request go out with "mode" set to
	 * the item's key; picking index 1 from the defaults sends mode 3. The stored mode is left
	 * alone until the reply comes.
	 */
	private AdapterView.OnItemClickListener spinnerClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			mSpinerPopWindow.dismiss();
			showPopWindow("是否切换到该模式", "", new BaseAppCallback() {
				@Override
				public void onSuccess() {
					spaner.setText(modelList.get(position).value);
					finalposition = position;
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("mode", modelList.get(position).key);
					processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Set_Mode, jsonObject, new TypeToken<MessageType_Get_Mode_Response>() {});
				}
				@Override
				public void onError(int errCode, String errMessage) {
				}
			});
		}
	};

	
	/**
	 * Linear search of modelList for the stored mode; the first match sets the label. A stored
	 * mode missing from the list, such as 7 against the defaults, leaves the placeholder text.
	 */
	private void refreshModeSelected() {
		DeviceInformation deviceInformation = DeviceInfoPreferences.getInstance().getDeviceInfo();
		int current_mode = deviceInformation.mode;
		boolean is_set = false;
		for (int i = 0; i < modelList.size(); i++) {
			if(current_mode == modelList.get(i).key){
				spaner.setText(modelList.get(i).value);
				is_set =true;
				break;
			}
		}
		if(!is_set) spaner.setText("请选择");
	}
	

	/**
	 * SpinerPopWindow的Dismiss监听器<br>
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
		}
	};

	
	
	/**--------------------------------------------------------------------
	 * 								onClickListener
	 * --------------------------------------------------------------------*/

	@Override
	public void onClick(View v) {
		// Each case turns a view id into a command key for sendShortTcpRequest; views not listed
		// here do nothing on click.
		switch (v.getId()) {
		case R.id.btn_light:
			LampLightPopView pop = new LampLightPopView(getActivity());
			pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.tv_123:
			KeyboardPopView pop2 = new KeyboardPopView(getActivity());
			pop2.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.spaner:
			// Matches the drop-down width to the spinner text view before showing it below that
			// view.
			mSpinerPopWindow.setWidth(spaner.getWidth());
			mSpinerPopWindow.showAsDropDown(spaner);
			break;
		case R.id.popup:
			sendShortTcpRequest(11);
			break;
		case R.id.caption:
			sendShortTcpRequest(12);
			break;
		case R.id.audiotrac:
			sendShortTcpRequest(13);
			break;
		case R.id.silence:
			is_silence = !is_silence;
			if (is_silence) {
				sendShortTcpRequest(73);
			} else {
				sendShortTcpRequest(74);
			}
			break;
		case R.id.home:
			sendShortTcpRequest(19);
			break;
		case R.id.menu:
			sendShortTcpRequest(20);
			break;
		case R.id.pop:
			sendShortTcpRequest(21);
			break;
		case R.id.ok:
			sendShortTcpRequest(27);
			break;
		case R.id.back:
			sendShortTcpRequest(22);
			break;
		case R.id.pre_fast:
			sendShortTcpRequest(34);
			break;
		case R.id.pre:
			sendShortTcpRequest(37);
			break;
		case R.id.next:
			sendShortTcpRequest(36);
			break;
		case R.id.next_fast:
			sendShortTcpRequest(35);
			break;
		case R.id.pouse:
			sendShortTcpRequest(32);
			break;
		case R.id.start:
			sendShortTcpRequest(31);
			break;
		case R.id.stop:
			sendShortTcpRequest(33);
			break;
		}
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		this.dismissLoadingDialog();
		if (response.getResultCode() != 0) {
			show(response.getResultDesc());
		}
	}

	@Override
	protected void onProcessTcpShortResult(Request request, Response response) {
		super.onProcessHttpResult(request, response);
		dismissLoadingDialog();
		if (response.getResultCode() == 0) {
			// Reply to a control command: a fresh DeviceInformation holding only the returned mode
			// is passed to setDeviceInfoMode, so the next command carries that mode.
			if (FusionAction.TcpActionType.MessageType_Control_Command_Response == response.getResponseId()) {//设置模式信息回调
				MessageType_Control_Command_Response result = (MessageType_Control_Command_Response)response.getResultData();
				DeviceInformation deviceInformation = new DeviceInformation();
				deviceInformation.mode = result.mode;
				DeviceInfoPreferences.getInstance().setDeviceInfoMode(deviceInformation);
			} else if (FusionAction.TcpActionType.MessageType_Set_Mode_Response == response.getResponseId()) {//获取模式回调
				if (response.getResultData() != null) {
					MessageType_Get_Mode_Response result = (MessageType_Get_Mode_Response)response.getResultData();
					if (0 == result.mode && -1 != finalposition) {
						DeviceInformation deviceInformation = new DeviceInformation();
						deviceInformation.mode = modelList.get(finalposition).key;
						DeviceInfoPreferences.getInstance().setDeviceInfoMode(deviceInformation);
						finalposition = -1;
					}
				}
			} else if(response.getResponseId() == 0) {
				Toast.makeText(getActivity(), "超时连接,请检查网络", Toast.LENGTH_SHORT).show();
			}
		} else {
			show(response.getResultDesc());
		}
	}
	
	/**
	 * Builds {"mode": stored mode, "key": cmd} and sends it; with stored mode 3, tapping home
	 * sends {"mode":3,"key":19}. The reply is typed as a control command response and handled in
	 * onProcessTcpShortResult. Every call also vibrates for VIBRATE_TIME, including each repeat of
	 * a held button.
	 */
	public void sendShortTcpRequest(int cmd) {
		DeviceInformation deviceInformation = DeviceInfoPreferences.getInstance().getDeviceInfo();
		JsonObject modeJsonObject = new JsonObject();
		modeJsonObject.addProperty("mode", deviceInformation.mode);
		modeJsonObject.addProperty("key", cmd);
		processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Control_Command, modeJsonObject, new TypeToken<MessageType_Control_Command_Response>() {});
		VibrateHelp.vSimple(getContext(), VIBRATE_TIME); //震动60ms
	}
	
	
	/**--------------------------------------------------------------------
	 * 								onTouchListener
	 * --------------------------------------------------------------------*/
	
	private Handler handler = new Handler() {
		// Receives the codes posted by the channel polling threads: 0 from channel_add sends 17
		// and 1 from channel_jian sends 18. Sending through the Handler moves the command off the
		// polling thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					sendShortTcpRequest(17);
					break;
				case 1:
					sendShortTcpRequest(18);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Vibration length in milliseconds for each command sent.
	 */
	private static final int VIBRATE_TIME = 60;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.top:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				updateAddOrSubtract(v.getId(), eventHandler);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopAddOrSubtract();
			}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
				stopAddOrSubtract();
				onBtnTouch=false;
			}
			break;
		case R.id.bottom:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				updateAddOrSubtract(v.getId(), eventHandler);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopAddOrSubtract();
			}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
				stopAddOrSubtract();
				onBtnTouch=false;
			}
			break;
		case R.id.left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				updateAddOrSubtract(v.getId(), eventHandler);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopAddOrSubtract();
			}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
				stopAddOrSubtract();
				onBtnTouch=false;
			}
			break;
		case R.id.right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				updateAddOrSubtract(v.getId(), eventHandler);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopAddOrSubtract();
			}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
				stopAddOrSubtract();
				onBtnTouch=false;
			}
			break;
		case R.id.voice_jian:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				updateAddOrSubtract(v.getId(), eventHandler);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopAddOrSubtract();
			}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
				stopAddOrSubtract();
				onBtnTouch=false;
			}
			break;
		case R.id.voice_add:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				updateAddOrSubtract(v.getId(), eventHandler);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopAddOrSubtract();
			}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
				stopAddOrSubtract();
				onBtnTouch=false;
			}
			break;
		case R.id.channel_jian:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The press time and the flag are set before the thread starts, so the loop's
				// first check sees a live flag and a fresh start time.
				downTime = System.currentTimeMillis();
				onBtnTouch=true;

				// Repeats the command every 200ms once the button is held for 500ms
				new Thread(){
					public void run() {
						while (onBtnTouch) {
							thisTime = System.currentTimeMillis();
							if (thisTime-downTime>=500) {
								handler.sendEmptyMessage(1);
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}

				}.start();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// thisTime is last written by the loop, not at release. Pressing at 1000 and
				// letting go near 1300 gives about 300, under 500, so one command is sent now.
				// After a hold of 900 ms the loop has already sent from 1500 onward, so nothing
				// more is sent.
				onBtnTouch=false;
				if (thisTime-downTime<500) {
					handler.sendEmptyMessage(1);
				}
			}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
				// A cancelled press stops the loop but sends nothing, even if it was a short tap.
				onBtnTouch=false;
			}
			break;

		case R.id.channel_add:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downTime = System.currentTimeMillis();
				onBtnTouch=true;

				// Repeats the command every 200ms once the button is held for 500ms
				new Thread(){
					public void run() {
						while (onBtnTouch) {
							thisTime = System.currentTimeMillis();
							if (thisTime-downTime>=500) {
								handler.sendEmptyMessage(0);
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}

				}.start();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				onBtnTouch=false;
				if (thisTime-downTime<500) {
					handler.sendEmptyMessage(0);
				}
			}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
				onBtnTouch=false;
			}
			break;
		default:
			break;
		}
		return false;
	}
	

	/**
	 * Starts a fresh single-thread scheduler on each press, stopping the one a press still held
	 * started. It fires at once (delay 0) and then every 200 ms. The view id rides in message.what
	 * so EventHandler can pick the command. Every press must be paired with stopAddOrSubtract on
	 * release or cancel, or the repeats keep going.
	 */
	private void updateAddOrSubtract(final int vid, final Handler handler) {
		stopAddOrSubtract();
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = vid;
				// The message carries the view id and is delivered to EventHandler on the
				// handler's looper thread rather than on the scheduler thread.
				handler.sendMessage(message);
			}
		}, 0, 200, TimeUnit.MILLISECONDS);
	}

	/**
	 * Maps the view ids posted by the scheduler to command keys. Ids not listed are ignored, and
	 * it is created in initViews, so it is bound to that thread's looper.
	 */
	private class EventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.top:
				sendShortTcpRequest(23);
				break;
			case R.id.bottom:
				sendShortTcpRequest(24);
				break;
			case R.id.left:
				sendShortTcpRequest(25);
				break;
			case R.id.right:
				sendShortTcpRequest(26);
				break;
			case R.id.voice_jian:
				sendShortTcpRequest(16);
				break;
			case R.id.voice_add:
				sendShortTcpRequest(15);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * shutdownNow cancels the pending repeats, and setting the field to null makes a second call,
	 * or a call before any press, do nothing.
	 */
	private void stopAddOrSubtract() {
		if (scheduledExecutor != null) {
			scheduledExecutor.shutdownNow();
			scheduledExecutor = null;
		}
	}
	
	
	
	/**
	 * Runs on the main thread. "refreshScene" rebuilds the mode list and then the label; any other
	 * string only re-matches the label against the stored mode.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(String data) {
		MyLog.e(TAG, "onEvent " + "refreshCurScene");
		if ("refreshScene".equals(data)) {
			initModeList();
			refreshModeSelected();
		} else {
			refreshModeSelected();
		}
	}

}
