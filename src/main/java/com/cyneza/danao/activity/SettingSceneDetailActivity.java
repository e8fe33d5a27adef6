/*
 * Lets the user create a new scene, or edit one passed in the launching intent. A scene has a
 * name, an optional hardware mode key chosen from a spinner, a main and a volume device type, and
 * an ordered list of timed device-command steps. initData fills the form from the intent and loads
 * device types from ShareUtils, and onResume reloads the stored scene list each time the screen
 * returns. Step rows open dialogs that write device type, command and delay into adapterList,
 * which the step adapter displays. The finish button validates the form, inserts or replaces the
 * scene in sceneInfos, and writes the whole list back as JSON under the same "sceneList" key it
 * was read from.
 */
package com.cyneza.danao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.raltero.framework.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.cyneza.danao.R;
import com.cyneza.danao.adapter.SceneStepAdapter2;
import com.cyneza.danao.base.BaseActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.model.CmdInfo;
import com.cyneza.danao.model.CmdKey;
import com.cyneza.danao.model.LocalDevTypeInfo;
import com.cyneza.danao.model.SceneInfo;
import com.cyneza.danao.model.SceneInfoDto;
import com.cyneza.danao.model.SceneStep;
import com.cyneza.danao.recyevent.RecyItemTouchHelperCallback;
import com.cyneza.danao.utils.GlideBlurformation;
import com.cyneza.danao.utils.SceneUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingSceneDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingSceneAddActivity";
    /**
     * Mode key bound to the scene, taken from modeKeys by spinner position; 0 skips every binding
     * check.
     */
    private int curModeKey;
    /**
     * Scene being edited; initData sets it from the intent or to a fresh SceneInfo, and both the
     * main/volume device dialog and the save path write into it.
     */
    private SceneInfo curScene;
    /**
     * Full stored scene list, replaced in onResume; saving checks key conflicts against it and
     * writes it back after adding or replacing curScene.
     */
    private ArrayList<SceneInfo> sceneInfos = new ArrayList<>();
    private Button LButton;
    private Button btnAddStep, btnFinish, btnMainDev, btnVolDev;
    private EditText etName;
    private RecyclerView rvStep;
    private NestedScrollView nestedScrollView;
    private SceneStepAdapter2 adapter;
    /**
     * Rows of the step list; every dialog edits an entry here and then calls notifyDataSetChanged
     * to redraw.
     */
    private ArrayList<SceneStep> adapterList = new ArrayList<>();
    /**
     * Every device type read from storage; only its entries with a non-null device are copied into
     * deviceTypes.
     */
    private ArrayList<LocalDevTypeInfo> storedDeviceTypes = new ArrayList<>();
    private ArrayList<LocalDevTypeInfo> deviceTypes = new ArrayList<>();
    private Spinner spinnerKey;
    /**
     * Delay choices; each ends in the two characters "s后", which showChooseTimeDialog strips to
     * get the seconds.
     */
    private String[] delayTimes = {"0s后", "1s后", "2s后", "5s后", "10s后", "20s后", "30s后", "60s后", "90s后", "120s后"};
    /**
     * Maps spinner position to mode key, so position 3 gives key 4; the switch in initData is the
     * inverse mapping.
     */
    private int[] modeKeys = {0, 2, 3, 4, 5, 6, 9};
    private ConstraintLayout ll_bg;
    private ShareUtils shareUtils;

    /**
     * True when no scene came in the intent; it picks createScene over modifyScene and makes any
     * existing use of the chosen key a conflict.
     */
    private boolean isAddNew = false;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_setting_scene_detail);
        ll_bg = findViewById(R.id.ll_bg);
        LButton = findViewById(R.id.LButton);
        LButton.setText("");
        // Its text is cleared; clicking it closes the screen through onClick without saving.
        LButton.setOnClickListener(this);
        shareUtils = new ShareUtils(this);
        etName = findViewById(R.id.et_name);
        spinnerKey = findViewById(R.id.spinner_key);
        btnAddStep = findViewById(R.id.btnAddStep);
        btnFinish = findViewById(R.id.btnFinish);
        btnMainDev = findViewById(R.id.btnMainDev);
        btnVolDev = findViewById(R.id.btnVolDev);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        btnAddStep.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        btnMainDev.setOnClickListener(this);
        btnVolDev.setOnClickListener(this);


        // adapterList is handed to the adapter here, and later code mutates adapterList and then
        // calls notifyDataSetChanged rather than going through the adapter.
        adapter = new SceneStepAdapter2(adapterList);
        rvStep = findViewById(R.id.rvStep);
        rvStep.setLayoutManager(new LinearLayoutManager(this));
        rvStep.setAdapter(adapter);
        rvStep.setHasFixedSize(true);

        // Attaches the touch gestures defined by RecyItemTouchHelperCallback to the step list,
        // working through the adapter.
        RecyItemTouchHelperCallback callback = new RecyItemTouchHelperCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rvStep);
    }

    @Override
    protected void initEvents() {
        spinnerKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position back to a key and only warns on a conflict; the selection
                // stays, and the finish button repeats the check to block saving.
                curModeKey = modeKeys[position];
                for (SceneInfo info : sceneInfos) {
                    // Key 0 means no key and never conflicts, and the loop stops after the first
                    // warning, so at most one message shows.
                    if (curModeKey == 0) break;
                    // For a new scene any stored scene with this key is a conflict; when editing,
                    // only one whose modeid differs from curScene, so a scene may keep its own
                    // key.
                    if (info.getModekey() == curModeKey) {
                        if (isAddNew) {
                            show("该按键已绑定，请选择其它选项");
                            break;
                        }
                        //如果复杂模式列表有相同按键号，表示按键已绑定
                        if (info.getModeid() != curScene.getModeid()) {
                            show("该按键已绑定，请选择其它选项");
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each clickable child of a step row opens the dialog that edits that field of the
                // step at this position.
                switch (view.getId()) {
                    case R.id.tvTime:
                        showChooseTimeDialog(position);
                        break;
                    case R.id.tvDev:
                        showChooseDevDialog(position);
                        break;
                    case R.id.tvAction:
                        showChooseCmdDialog(position);
                        break;
                }
            }
        });
    }

    /**
     * Asks for confirmation, then removes the step at position from adapterList and redraws;
     * cancel does nothing.
     */
    private void showDeleteActionDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("要删除该动作吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapterList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        builder.create().show();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // With a scene in the intent the form is filled from it; without one a blank SceneInfo
            // is used and the screen is in add mode.
            curScene = getIntent().getParcelableExtra("sceneInfo");
            if (curScene != null) {
                isAddNew = false;
                if (!TextUtils.isEmpty(curScene.getMode_name()))
                    etName.setText(curScene.getMode_name());
                // Each device button shows a readable name looked up from the stored device type
                // string; when the string is empty the button keeps its layout text.
                if (!TextUtils.isEmpty(curScene.getMaindevice())) {
                    String mainDevName = SceneUtil.getDevNameByDevType(curScene.getMaindevice());
                    btnMainDev.setText(mainDevName);
                }
                if (!TextUtils.isEmpty(curScene.getVoldevice())) {
                    String volDevName = SceneUtil.getDevNameByDevType(curScene.getVoldevice());
                    btnVolDev.setText(volDevName);
                }
                curModeKey = curScene.getModekey();
                adapterList.clear();
                adapterList.addAll(curScene.getSteps());
                adapter.notifyDataSetChanged();
                int keyPosition;
                // Inverse of modeKeys, so key 5 gives position 4; any key not in modeKeys falls
                // back to position 0, which is key 0.
                switch (curModeKey) {
                    case 0:
                        keyPosition = 0;
                        break;
                    case 2:
                        keyPosition = 1;
                        break;
                    case 3:
                        keyPosition = 2;
                        break;
                    case 4:
                        keyPosition = 3;
                        break;
                    case 5:
                        keyPosition = 4;
                        break;
                    case 6:
                        keyPosition = 5;
                        break;
                    case 9:
                        keyPosition = 6;
                        break;
                    default:
                        keyPosition = 0;
                        break;
                }
                spinnerKey.setSelection(keyPosition);
            } else {
                isAddNew = true;
                curScene = new SceneInfo();
            }
        }
        storedDeviceTypes = shareUtils.getMyDeviceType("typelist");
        int deviceCount = storedDeviceTypes.size();
        // Only types with a non-null device are offered in the device dialogs, so dialog indexes
        // refer to deviceTypes, not storedDeviceTypes.
        for (int i = 0; i < deviceCount; i++) {
            if (storedDeviceTypes.get(i).device != null)
                deviceTypes.add(storedDeviceTypes.get(i));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background path is read again on every resume, so a changed background shows when
        // the user returns.
        initBackground();
        // 获取完整的场景列表
        sceneInfos = shareUtils.getMySceneList("sceneList");
    }

    /**
     * Uses the default drawable when no background path is stored. Otherwise it shows the raw
     * image at once, then replaces it with a blurred, center-cropped bitmap when Glide finishes
     * loading.
     */
    private void initBackground() {
        String bg_path = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;
        if (StringUtils.isEmpty(bg_path)) {
            ll_bg.setBackgroundResource(R.drawable.background);
        } else {
            RequestOptions requestOptions = new RequestOptions().optionalCenterCrop().placeholder(R.drawable.background);
            ll_bg.setBackgroundDrawable(Drawable.createFromPath(bg_path));
            Glide.with(this).asBitmap().load(bg_path).apply(requestOptions)
                    .apply(RequestOptions.bitmapTransform(new GlideBlurformation(this)))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Drawable drawable = new BitmapDrawable(resource);
                            ll_bg.setBackgroundDrawable(drawable);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMainDev:
                showChooseMainOrVolDialog(true);
                break;
            case R.id.btnVolDev:
                showChooseMainOrVolDialog(false);
                break;
            case R.id.btnAddStep:
                // Caps a scene at 20 steps.
                if (adapterList.size() >= 20) {
                    show("动作数量请不要超过20条");
                    return;
                }
                // New step with no delay, an empty command, placeholder labels and ids of -1 until
                // the row dialogs fill them in.
                SceneStep step = SceneStep.SceneStepBuilder.aSceneStep()
                        .withDelayS(0)
                        .withCmd("")
                        .withCmdcnlable("请选择")
                        .withDeviceName("请选择")
                        .withDeviceId(-1)
                        .withId(-1)
                        .build();
                adapterList.add(step);
                adapter.notifyDataSetChanged();
                // Posted so the scroll runs after the new row is laid out; scrolling at once would
                // stop short of it.
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        nestedScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.btnFinish:
                // Checks run in order: name, key conflict, at least one step, then no step left on
                // the placeholder; the first failure shows a message and returns without saving.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    show("请输入场景名称");
                    return;
                }

                //如果复杂模式列表有相同按键号，表示按键已绑定
                if (curModeKey != 0) {
                    for (SceneInfo info : sceneInfos) {
                        if (info.getModekey() == curModeKey) {
                            if (isAddNew) {
                                show("该按键已绑定，请选择其它选项");
                                return;
                            }
                            if (info.getModeid() != curScene.getModeid()) {
                                show("该按键已绑定，请选择其它选项");
                                return;
                            }
                        }
                    }
                }

                if (adapterList.size() == 0) {
                    show("请先配置设备和指令");
                    return;
                }

                int stepCount = adapterList.size();
                for (int i = 0; i < stepCount; i++) {
                    // "请选择" is the placeholder the choose-device dialog writes into a step's
                    // command when its device changes, so such a step is rejected until a command
                    // is chosen.
                    if ("请选择".equals(adapterList.get(i).getCmd()) || "请选择".equals(adapterList.get(i).getDeviceType())) {
                        show("有未选择的设备或指令，请选择后再保存");
                        return;
                    }
                }

                //创建场景或保存已编辑的场景
                if (isAddNew) {
                    createScene();
                } else {
                    modifyScene();
                }

                // Builds a zero-padded date and time stamp; Calendar.MONTH is zero-based, hence
                // the +1, so month index 2 becomes "03", and hour 9 with minute 7 becomes "09:07".
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                String month_ = fillWithZero(month);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String day_ = fillWithZero(day);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                String hour_ = fillWithZero(hour);
                int minute = calendar.get(Calendar.MINUTE);
                String minute_ = fillWithZero(minute);
                SceneInfoDto sceneInfoDto = SceneInfoDto.SceneInfoDtoBuilder
                        .aSceneInfoDto()
                        .withAuthor("cyneZa")
                        .withMode_list(sceneInfos)
                        .withDate(year + "-" + month_ + "-" + day_)
                        .withTime(hour_ + ":" + minute_)
                        .build();
                // Saved under the same key onResume reads, so the next resume of this screen reads
                // back this list.
                Gson gson = new Gson();
                //保存场景列表
                shareUtils.saveData("sceneList", gson.toJson(sceneInfoDto));
                show("设置完成");
                finish();
                break;
            // Leaves without saving.
            case R.id.LButton:
                finish();
                break;
        }
    }

    /**
     * The new modeid is 10 more than the last scene's id, or 11 for an empty list, so a last id of
     * 31 gives 41; the scene is appended at the end of sceneInfos.
     */
    private void createScene() {
        curScene.setSteps(adapterList);
        curScene.setMode_name(etName.getText().toString().trim());
        curScene.setModekey(curModeKey);
        int newId;
        if (sceneInfos.size() > 0) {
            newId = sceneInfos.get(
                    sceneInfos.size() - 1
            ).getModeid() + 10;
        } else {
            newId = 11;
        }
        curScene.setModeid(newId);
        sceneInfos.add(curScene);
    }

    /**
     * Replaces the first entry in sceneInfos whose modeid equals curScene's; if none matches,
     * sceneInfos is left as it was.
     */
    private void modifyScene() {
        curScene.setSteps(adapterList);
        curScene.setMode_name(etName.getText().toString().trim());
        curScene.setModekey(curModeKey);
        int sceneSize = sceneInfos.size();
        for (int i = 0; i < sceneSize; i++) {
            if (curScene.getModeid() == sceneInfos.get(i).getModeid()) {
                sceneInfos.set(i, curScene);
                break;
            }
        }
    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12".
     */
    private String fillWithZero(int value) {
        if (value < 10)
            return "0" + value;
        else return "" + value;
    }

    /**
     * Items are built in deviceTypes order, so the chosen index reads straight back into
     * deviceTypes; with no device types a message shows and no dialog opens.
     */
    private void showChooseMainOrVolDialog(final boolean isMainDev) {
        int size = deviceTypes.size();
        CharSequence[] items = new CharSequence[size];
        for (int i = 0; i < deviceTypes.size(); i++)
            items[i] = SceneUtil.getDevNameByDevType(deviceTypes.get(i).type_id);
        if (items.length == 0) {
            show("暂无可选设备，请先到品牌配置同步设备");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stores the type string on curScene and shows its readable name on the matching
                // button.
                String selectedDevType = deviceTypes.get(which).type_id;
                if (isMainDev) {
                    curScene.setMaindevice(selectedDevType);
                    btnMainDev.setText(SceneUtil.getDevNameByDevType(selectedDevType));
                } else {
                    curScene.setVoldevice(selectedDevType);
                    btnVolDev.setText(SceneUtil.getDevNameByDevType(selectedDevType));
                }
            }
        });


        builder.create().show();
    }

    private void showChooseDevDialog(final int position) {
        // Device type before the change, compared below so the command is kept only when the
        // device stays the same.
        String originName = adapterList.get(position).getDeviceType();
        int size = deviceTypes.size();
        CharSequence[] items = new CharSequence[size];
        for (int i = 0; i < deviceTypes.size(); i++)
            items[i] = SceneUtil.getDevNameByDevType(deviceTypes.get(i).type_id);
        if (items.length == 0) {
            show("暂无可选设备，请先到品牌配置同步设备");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The chosen index refers to deviceTypes, since the items were built in its order.
                String selectedDevType = deviceTypes.get(which).type_id;
                adapterList.get(position).setDeviceType(selectedDevType);
                //如果选择的设备没有变，则不置空命令
                if (!selectedDevType.equals(originName)) {
                    adapterList.get(position).setCmd("请选择");
                    adapterList.get(position).setId(-1);
                }
                adapter.notifyDataSetChanged();
            }
        });


        builder.create().show();
    }

    private void showChooseTimeDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(delayTimes, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Drops the trailing "s后" and parses the rest: "10s后" has length 4, substring(0,
                // 2) is "10", so the delay becomes 10 seconds.
                int delayTimeValue = Integer.parseInt(delayTimes[which].substring(0, delayTimes[which].length() - 2));
                adapterList.get(position).setDelayS(delayTimeValue);
                adapter.notifyDataSetChanged();
            }
        });
        builder.create().show();
    }

    private void showChooseCmdDialog(final int position) {


        // Looks up the step's device type in deviceTypes; -1 means it is not among the offered
        // types, so no commands can be listed.
        String selectedDev = adapterList.get(position).getDeviceType();
        int deviceCount = deviceTypes.size();
        int selectedPos = -1;
        for (int i = 0; i < deviceCount; i++) {
            if (selectedDev.equals(deviceTypes.get(i).type_id)) {
                selectedPos = i;
                break;
            }
        }
        if (selectedPos == -1) {
            showLong("没有找到指令，请先选择设备");
            return;
        }
        // Cached command info is tried first, and the driver file is parsed only when no cached
        // entry exists.
        CmdInfo cmdInfo = shareUtils.getCmdInfoByKey(selectedDev);
        if(cmdInfo == null) {
            String jsonCmdInfo;
            if (TextUtils.isEmpty(deviceTypes.get(selectedPos).fileName)) {
                showLong("没有找到指令，请检查是否已下载驱动文件");
                return;
            } else {
                // Takes the second "/"-separated segment of the stored fileName as the file name,
                // so fileName is expected to contain a "/"; "dir/tv.json" gives "tv.json".
                String[] fileNames = deviceTypes.get(selectedPos).fileName.split("/");
                String fileName = fileNames[1];
                try {
                    jsonCmdInfo = SceneUtil.getCmdStringFromData(fileName);
                } catch (FileNotFoundException e) {
                    showLong("没有找到指令，请检查是否已下载驱动文件");
                    return;
                } catch (IOException e) {
                    showLong("指令出错，请检查驱动文件文件是否正确");
                    return;
                }
                // Gson maps the driver JSON onto CmdInfo; its inst list is checked next for usable
                // commands.
                Gson gson = new Gson();
                cmdInfo = gson.fromJson(jsonCmdInfo, CmdInfo.class);
            }
        }
        // An empty driver file parses to null.
        List<CmdKey> inst = cmdInfo == null ? null : cmdInfo.getInst();
        if (inst == null || inst.size() == 0) {
            showLong("没有找到指令，请检查是否已下载正确的驱动文件");
            return;
        }
        int count = inst.size();
        // Only commands with a non-empty label are offered, and dialog indexes refer to
        // legalCmdKeys, not inst.
        List<CmdKey> legalCmdKeys = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (!TextUtils.isEmpty(inst.get(i).getCnlable())) {
                legalCmdKeys.add(inst.get(i));
            }

        }
        if (legalCmdKeys.size() == 0) {
            showLong("没有找到指令，请检查是否已下载正确的驱动文件");
            return;
        }
        CharSequence[] items = new CharSequence[legalCmdKeys.size()];
        for (int i = 0, len = legalCmdKeys.size(); i < len; i++)
            items[i] = legalCmdKeys.get(i).getCnlable();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Copies command, label and id from the chosen entry into the step, replacing any
                // placeholder left by a device change.
                adapterList.get(position).setCmd(legalCmdKeys.get(which).getCmd());
                adapterList.get(position).setCmdcnlable(legalCmdKeys.get(which).getCnlable());
                adapterList.get(position).setId(legalCmdKeys.get(which).getId());
                adapter.notifyDataSetChanged();
            }
        });
        builder.create().show();
    }
}
