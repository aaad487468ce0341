/*
 * Shows a task list and the user's score, and switches to a no-network layout when the device is
 * offline. On creation it reads the cached language and stored login state, posts them to the
 * task-list endpoint, and fills a ListView from the JSON reply. A connectivity broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, repeats the same main/no-network
 * toggle whenever connectivity changes. onResume fetches the list again on every resume after the
 * first, so the score, the task rows and the login/score rows follow any login change made
 * elsewhere. The ListView's height is set to the total of its measured rows.
 */
package com.ixsadex.weathernow.fragment;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.MainActivity;
import com.ixsadex.weathernow.MyIntegralActivity;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.UserInfoActivity;
import com.ixsadex.weathernow.ZeroLoginActivity;
import com.ixsadex.weathernow.adapter.TaskAdapter;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.model.TaskInfoModel;
import com.ixsadex.weathernow.network.result.TaskListResult;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.MyHandler;
import com.ixsadex.weathernow.util.NetworkUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Fragment4 extends Fragment {

    private View rootView;
    private Context mContext;
    /**
     * Stays 0 unless the stored uid is non-zero and isLogin is true; setListData recomputes it on
     * every fetch and the response callback uses it to pick the login or score row.
     */
    int userId = 0;
    private MyHandler myHandler;
    /**
     * Replaced by a new LinkedList on each setListData call and filled in the response callback;
     * the detail callback reads this field at tap time.
     */
    private List<TaskInfoModel> list;
    private TaskAdapter adapter;
    private EasySP easySP;
    private ListView listView;
    private String lang;
    private ACache mCache;
    TextView scoreicon;
    private NetBroadcastReceiver NetBroadcastReceiver;
    /**
     * Overwritten from NetworkUtil in onCreateView and by every connectivity broadcast.
     */
    private boolean hasNetworkConnected = true;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("上一个新增push option activity销毁时调用");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment4, container, false);
        mContext = getActivity();
        myHandler = new MyHandler(getActivity());
        mCache = ACache.get(mContext);
        easySP = EasySP.init(mContext);
        // Cached language code, sent to the server as wDb and used below to choose the ad image.
        lang = mCache.getAsString("lang");
        // Icon glyphs in the score and back TextViews come from this asset font, so both views
        // must use it.
        Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        LinearLayout main = (LinearLayout) rootView.findViewById(R.id.main);
        LinearLayout no_int = (LinearLayout) rootView.findViewById(R.id.no_int);
        scoreicon = (TextView) rootView.findViewById(R.id.score_right_icon);
        scoreicon.setTypeface(iconfont);
        hasNetworkConnected = NetworkUtil.isNetworkConnected(getActivity());
        // listView is assigned on the next line and is read only inside the Runnable posted from
        // the response callback.
        setListData();
        listView = (ListView) rootView.findViewById(R.id.task_list);
        ImageView score_ad = (ImageView) rootView.findViewById(R.id.score_ad);
        // Only the exact value "vnm" selects the alternate ad drawable; every other value uses the
        // default one.
        if (lang.equals("vnm")) {
            score_ad.setImageDrawable(getResources().getDrawable(R.drawable.score_ad_vnm));
        } else {
            score_ad.setImageDrawable(getResources().getDrawable(R.drawable.score_ad));
        }
        // Initial visibility from the connectivity check above; NetBroadcastReceiver applies the
        // same rule on later changes.
        if (!hasNetworkConnected) {
            main.setVisibility(View.GONE);
            no_int.setVisibility(View.VISIBLE);
        } else {
            no_int.setVisibility(View.GONE);
            main.setVisibility(View.VISIBLE);
        }
        // Each onCreateView registers a fresh receiver instance, and onDestroyView unregisters the
        // instance held in this field.
        NetBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(NetBroadcastReceiver, filter);
        final LinearLayout login = (LinearLayout) rootView.findViewById(R.id.login);
        final LinearLayout myScore = (LinearLayout) rootView.findViewById(R.id.myscore);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ZeroLoginActivity.class);
                intent.putExtra("URL", "login");
                startActivity(intent);
            }
        });
        myScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyIntegralActivity.class);
                intent.putExtra("URL", "login");
                startActivity(intent);
            }
        });

        TextView backIcon = (TextView) rootView.findViewById(R.id.back_icon);
        backIcon.setTypeface(iconfont);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is produced by injecting a key event through actionKey, so the host handles
                // it as a normal back press.
                actionKey(KeyEvent.KEYCODE_BACK);
            }
        });
        return rootView;
    }

    /**
     * 监听网络变化的广播
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {

        /**
         * Re-checks connectivity on each broadcast and looks the two layouts up again from
         * rootView before toggling them; main and no_int are never shown together.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("广播：接收到网络状态改变的广播");
            //判断是否有网络连接
            if (NetworkUtil.isNetworkConnected(getActivity())) {
                hasNetworkConnected = true;

            } else {
                hasNetworkConnected = false;
            }
            LinearLayout main = (LinearLayout) rootView.findViewById(R.id.main);
            LinearLayout no_int = (LinearLayout) rootView.findViewById(R.id.no_int);
            if (!hasNetworkConnected) {
                main.setVisibility(View.GONE);
                no_int.setVisibility(View.VISIBLE);
            }else{
                no_int.setVisibility(View.GONE);
                main.setVisibility(View.VISIBLE);
            }

            System.out.println("广播：当前网络连接状态" + hasNetworkConnected);
        }
    }

    /**
     * 获取数据列表
     */
    private void setListData() {
        // A new list on every call, so a refetch from onResume does not append to the rows of an
        // earlier fetch.
        list = new LinkedList<>();
        // Both conditions are needed: with uid 42 but isLogin false, userId becomes 0 and the
        // server is sent "0".
        if (easySP.getInt("uid") != 0 && easySP.getBoolean("isLogin")) {
            userId = easySP.getInt("uid");
        } else {
            userId = 0;
        }
        String url = "https://app.backend.example/v2.0/clientPhp/SelectTaskList.php";
        Map<String, String> map = new HashMap<>();
        // Values are sent as strings; string concatenation turns a null lang into the text "null".
        map.put("userId", "" + userId);
        map.put("wDb", "" + lang);
        RetrofitRequest.sendPostRequest(url, map, TaskListResult.class, new RetrofitRequest.ResultHandler<TaskListResult>(getActivity()) {
            @Override
            public void onResult(TaskListResult result) {
                System.out.println("&&&"+result.getStatus_code());
                    // Each element of the data array becomes one TaskInfoModel built from its id,
                    // score_num, repeat_type, description, condition and title fields, in response
                    // order.
                    for (int i = 0; i < result.getData().size(); i++) {
                        JSONObject obj = result.getData().getJSONObject(i);
                        list.add(new TaskInfoModel(obj.getInteger("id"), obj.getInteger("score_num"), obj.getInteger("repeat_type"),obj.getString("description"),obj.getInteger("condition"),obj.getString("title")));
                    }
                    TextView score = (TextView) rootView.findViewById(R.id.score);
                    score.setText("" + result.getScore());
                final LinearLayout myScore = (LinearLayout) rootView.findViewById(R.id.myscore);
                final LinearLayout login = (LinearLayout) rootView.findViewById(R.id.login);
                // A userId of 0 shows the login row and hides the score row; any other value does
                // the reverse.
                if (userId == 0){
                    myScore.setVisibility(View.GONE);
                    login.setVisibility(View.VISIBLE);
                }else {
                    myScore.setVisibility(View.VISIBLE);
                    login.setVisibility(View.GONE);
                }

                // The adapter, the click callback and the height fix are applied together in this
                // Runnable posted through myHandler.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new TaskAdapter(mContext, list);
                        adapter.setOnDetail(new TaskAdapter.onDetail() {
                            @Override
                            public void detail(int taskId, int position) {
                                Log.d("uuuu", "" + easySP.getInt("uid"));
                                Log.d("uuuu", "" + easySP.getBoolean("isLogin"));
                                // Login is checked again from the preferences at tap time rather
                                // than from userId, so a login made after the fetch counts. Task
                                // id 1 or 2 opens MainActivity, 3 or 4 opens UserInfoActivity, and
                                // any other id opens nothing but still returns.
                                if (easySP.getInt("uid") != 0 && easySP.getBoolean("isLogin")) {
                                    switch (list.get(position).getId()){
                                        case 1:
                                            Intent intent_forecast = new Intent(getActivity(),MainActivity.class);
                                            startActivity(intent_forecast);
                                            break;case 2:
                                            Intent intent_observe = new Intent(getActivity(),MainActivity.class);
                                            startActivity(intent_observe);
                                            break;case 3:
                                            Intent intent_bangd = new Intent(getActivity(),UserInfoActivity.class);
                                            startActivity(intent_bangd);
                                            break;case 4:
                                            Intent intent_phone = new Intent(getActivity(),UserInfoActivity.class);
                                            startActivity(intent_phone);
                                            break;
                                    }

                                    return;
                                }
                                // Reached only when the user is not logged in; any task tap then
                                // leads to the login screen.
                                Intent intent = new Intent(getActivity(), ZeroLoginActivity.class);
                                startActivity(intent);
                            }
                        });
                        listView.setAdapter(adapter);
                        // Must run after setAdapter, because the height calculation reads the
                        // adapter back from the ListView.
                        setListViewHeightBasedOnChildren(listView);
                    }
                });
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {

            }
        });
    }

    public void initView(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Builds each row with getView(i, null, ...), measures it with unconstrained specs, sums the
     * heights and adds one divider per gap. Example: 3 rows of 120 px with 2 px dividers give 360
     * + 2 × 2 = 364. With no rows the sum is 0 and the divider term is −dividerHeight.
     */
    public void setListViewHeightBasedOnChildren(ListView lsitView) {
        ListAdapter adapter = lsitView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, lsitView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = lsitView.getLayoutParams();
        params.height = totalHeight + (lsitView.getDividerHeight() * (adapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        lsitView.setLayoutParams(params);
    }
    /**
     * Instrumentation's synchronous key injection may not run on the main thread, so it is sent
     * from a new thread; any exception is only printed.
     */
    public void actionKey(final int keyCode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    //输入一个模拟按键
                    Instrumentation mInstrumentation = new Instrumentation();
                    mInstrumentation.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Skips the first onResume, because onCreateView has already fetched the list.
     */
    private boolean isFirstLoading = true;
    @Override
    public void onResume() {
        super.onResume();
        Log.d("zzzzzzz",""+isFirstLoading);
        if (!isFirstLoading)setListData();
        isFirstLoading = false;
    }

    @Override
    public void onDestroyView() {
        // The receiver registered in onCreateView is unregistered here, so every registration is
        // paired with one unregistration.
        super.onDestroyView();
        //取消广播注册
        getActivity().unregisterReceiver(NetBroadcastReceiver);
    }
}
