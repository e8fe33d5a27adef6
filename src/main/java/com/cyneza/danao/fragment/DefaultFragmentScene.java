/*
 * Shows a list of scenes and sends a set-mode TCP request for the scene whose row child is tapped.
 * initModeList rebuilds the list on every resume and whenever a "refreshScene" string event
 * arrives. It reads saved scenes through ShareUtils and falls back to six built-in entries when
 * none are stored. adapterList is the one list instance handed to the adapter, so it is cleared
 * and refilled in place rather than replaced. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.cyneza.danao.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyneza.danao.R;
import com.cyneza.danao.adapter.MainSceneAdapter;
import com.cyneza.danao.base.BaseFragment;
import com.cyneza.danao.common.FusionAction;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.MessageType_Get_Mode_Response;
import com.cyneza.danao.model.SceneInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultFragmentScene extends BaseFragment {


    public static final String TAG = "DefaultFragmentScene";

    private RecyclerView rvScene;
    private MainSceneAdapter adapter;
    private ShareUtils shareUtils;
    /**
     * Last list read from ShareUtils; may be null or empty, and both cases select the built-in
     * fallback.
     */
    private ArrayList<SceneInfo> sceneInfos=new ArrayList<>();//  关于场景的
    /**
     * Backing list given to the adapter in initViews; the same instance must be kept, because
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<SceneInfo> adapterList=new ArrayList<>();//  关于场景的

    public static DefaultFragmentScene newInstance(String data1, String data2) {
        DefaultFragmentScene fragment = new DefaultFragmentScene();
        Bundle args = new Bundle();
        args.putString("extra_data1", data1);
        args.putString("extra_data2", data2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }
    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {


        mView=View.inflate(getActivity(), R.layout.fragment_default_left,null);

            adapter=new MainSceneAdapter(adapterList);

            rvScene = (RecyclerView) findViewById(R.id.rv_scene);
            rvScene.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvScene.setAdapter(adapter);

            shareUtils=new ShareUtils(getContext());

    }

    @Override
    protected void initEvents() {

        // Uses the adapter built in initViews, so it must run after initViews. Only child-view
        // clicks send a request; position indexes adapterList, which is exactly what the adapter
        // displays.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view,final int position) {

                JsonObject jsonObject = new JsonObject();
                // For example, tapping the first built-in entry sends {"mode": 2}.
                jsonObject.addProperty("mode", adapterList.get(position).getModeid());
                processShortTcpAction(CommonShortTcpProcessor.getInstance(), FusionAction.TcpActionType.MessageType_Set_Mode, jsonObject, new TypeToken<MessageType_Get_Mode_Response>(){});
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        initModeList();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clearing first keeps repeated calls from resume and from events from appending duplicate
     * rows.
     */
    private void initModeList() {
        sceneInfos=shareUtils.getMySceneList("sceneList");

        adapterList.clear();

        if(sceneInfos==null||sceneInfos.size()==0){

            adapterList.add(new SceneInfo(2, "离开模式"));
            adapterList.add(new SceneInfo(3,  "影院模式"));
            adapterList.add(new SceneInfo(4,  "卡拉OK模式"));
            adapterList.add(new SceneInfo(5, "有线电视"));
            adapterList.add(new SceneInfo(6, "其他模式"));
            adapterList.add(new SceneInfo(9,  "音乐模式"));



        }else{
            adapterList.addAll(sceneInfos);
        }

        // Required because adapterList was changed in place, and the adapter is not told
        // otherwise.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread so initModeList may touch the adapter; any string other than
     * "refreshScene" is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        if ("refreshScene".equals(msg)) {
            initModeList();
        }
    }
}
