/*
 * Shows a paged list of butler entries fetched from a server, with one tab for all entries and one
 * for the logged-in user's own entries, plus pull-to-refresh and load-more. Every load goes
 * through changeButlerData, whose handler either replaces or appends to the adapter's data and
 * switches between the list and the empty-state views. isMy, mypage and allpage hold which tab is
 * active and which page it last asked for. Adding entries and the purchase dialog both depend on
 * checkBuyButlerStutas, which returns a cached flag that its server request and a delayed Play
 * Billing check update later. A receiver registered in onCreateView and removed in onDestroyView
 * switches to the no-network view.
 */
package com.ixsadex.weathernow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.BellAddActivity;
import com.ixsadex.weathernow.ButlerDetailActivity;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.adapter.ButlerListAdapter;
import com.ixsadex.weathernow.dialog.BuyButlerDialog;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.api.GetButlerListApi;
import com.ixsadex.weathernow.network.result.JsonObjectResult;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.GooglePlayBillingUtils;
import com.ixsadex.weathernow.util.NetworkUtil;
import com.ixsadex.weathernow.util.StartLogin;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Fragment2 extends Fragment
{
    private ACache mCache;
    private String lang;
    private String tag = "fragment2";
    private static Context mContext;
    private View v;
    private ButlerListAdapter butlerListAdapter = null;
    JSONArray mData = new JSONArray();
    private NetBroadcastReceiver NetBroadcastReceiver;
    /**
     * Starts true, then is set from NetworkUtil in onCreateView and again on every connectivity
     * broadcast.
     */
    private boolean hasNetworkConnected = true;
    private ListView butlerList;
    ImageView alarmClockListEmptyImg;
    private TextView alarmClockListEmptyText;
    LinearLayout main;
    LinearLayout no_int;
    private TextView myButler;
    private TextView allButler;
    /**
     * Each tab keeps its own page counter, so switching tabs does not change the other tab's
     * position. Both counters restart at 1 on refresh, tab switch or resume.
     */
    private int mypage = 1 ;
    private int allpage = 1 ;
    /**
     * True while the own-entries tab is selected. It decides which counter and which user filter
     * refresh, load-more and onResume use.
     */
    private boolean isMy = false;
    RefreshLayout refreshLayout;
    /**
     * Lets onResume skip its reload on the first resume, because onCreateView has already
     * requested page 1.
     */
    private boolean isFirstLoading = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment2, container, false);
        mContext = getActivity();
        mPlayBilling = new GooglePlayBillingUtils(mContext , getActivity());
        mCache = ACache.get(getActivity().getApplicationContext());
        lang = mCache.getAsString("lang");
        main = (LinearLayout)v. findViewById(R.id.main);
        no_int = (LinearLayout)v. findViewById(R.id.no_int);
        // 判断网络
        hasNetworkConnected = NetworkUtil.isNetworkConnected(getActivity());

        butlerList = v.findViewById(R.id.butler_list);
        alarmClockListEmptyImg = v.findViewById(R.id.alarmClockListEmptyImg);
        alarmClockListEmptyText = v.findViewById(R.id.alarmClockListEmptyText);
        myButler = v.findViewById(R.id.myButler);
        allButler = v.findViewById(R.id.allButler);

        // Each view creation registers a new receiver, and onDestroyView has to unregister it, or
        // the activity keeps a receiver pointing at a destroyed view.
        NetBroadcastReceiver = new NetBroadcastReceiver();
        //动态注册广播
        getActivity().registerReceiver(NetBroadcastReceiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        butlerListAdapter = new ButlerListAdapter(mData , mContext);
        butlerList.setAdapter(butlerListAdapter);
        //请求真实数据
        changeButlerData(1,0);

        //上拉下拉
        refreshLayout = (RefreshLayout)v.findViewById(R.id.refreshLayout);
        // Refresh restarts the active tab at page 1. finishRefresh(2000) ends the spinner after a
        // fixed delay, not when the data arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(2000);
                if(isMy){
                    mypage = 1;
                    changeButlerData(mypage,getUserId());
                }else{
                    allpage = 1;
                    changeButlerData(allpage,0);
                }
            }
        });
        // Load-more advances only the active tab's counter. For example, allpage going from 1 to 2
        // requests page 2 with no user_id. finishLoadMore(false) runs at once, before the response
        // comes back.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(isMy){
                    mypage++;
                    changeButlerData(mypage,getUserId());
                }else{
                    allpage++;
                    changeButlerData(allpage,0);
                }
                refreshLayout.finishLoadMore(false);//传入false表示加载失败
            }
        });
        myButler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of 0 means nobody is logged in, so the login screen opens instead of
                // switching tabs.
                if(getUserId()==0){
                    new StartLogin(lang,getActivity());
                }else{
                    // Highlights the own-entries tab and restarts it at page 1, filtered by the
                    // current user's id.
                    myButler.setBackground(getResources().getDrawable(R.drawable.blue_ffb));
                    allButler.setBackground(getResources().getDrawable(R.drawable.blue_track));
                    isMy = true;
                    mypage = 1;
                    changeButlerData(mypage,getUserId());
                }
            }
        });
        allButler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myButler.setBackground(getResources().getDrawable(R.drawable.blue_track));
                allButler.setBackground(getResources().getDrawable(R.drawable.blue_ffb));
                isMy = false;
                allpage = 1;
                changeButlerData(allpage,0);
            }
        });

        butlerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives the tapped item as a JSON string, plus the purchase
                // flag as it stands at the moment of the tap.
                Intent intent = new Intent(mContext , ButlerDetailActivity.class);
                intent.putExtra("butlerDetailData" , butlerListAdapter.mData.getJSONObject(position).toJSONString());
                intent.putExtra("is_buy" , checkBuyButlerStutas());
                startActivity(intent);
            }
        });

        ImageView butlerDetail = (ImageView)v.findViewById(R.id.butlerAdd);
        butlerDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding needs the purchase flag first and a login second. Without the flag, the
                // buy dialog opens instead.
                if(checkBuyButlerStutas()){
                    if(getUserId()==0){
                        new StartLogin(lang,getActivity());
                    }else{
                        Intent intent = new Intent(mContext , BellAddActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Log.i(tag, "添加弹窗");
                    ShowBuyButlerDialog();
                }
            }
        });

        // Offers the buy dialog on every view creation while the cached flag is false. This
        // includes the very first call, because isTimeOut starts as false.
        if(!checkBuyButlerStutas()){
            Log.i(tag, "进来弹窗");
            ShowBuyButlerDialog();
        }



        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消监听
        getActivity().unregisterReceiver(NetBroadcastReceiver);
    }

    /**
     * 根据网络连接状态切换主界面与无网络界面的显示
     */
    public void checkoutNetworkConnected(){
        // Does the same switching as the network receiver, but uses the layouts found in
        // onCreateView.
        if(!hasNetworkConnected){
            main.setVisibility(View.GONE);
            no_int.setVisibility(View.VISIBLE);
        }else {
            no_int.setVisibility(View.GONE);
            main.setVisibility(View.VISIBLE);
        }
    }
    //更新列表
    public  void  changeButlerData( int page , int userId){
        // A new Handler is made for each request on the calling thread, so the result runs on that
        // thread's looper. A message with what 1 replaces the adapter data, and any other value
        // appends to it.
        Handler mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                Log.d(tag,msg.obj.toString());
                if(msg.what==1){
                    butlerListAdapter.changejsdata(JSON.parseArray(msg.obj.toString()));
                }else{
                    butlerListAdapter.mData.addAll(JSON.parseArray(msg.obj.toString()));
                }
                System.out.println("butlerListAdaptermData"+butlerListAdapter.mData.size());
                // If the data is empty after replacing or appending, the refresh layout is hidden
                // and the empty image and text are shown. Any entries reverse this.
                if(butlerListAdapter.mData.size()==0){
                    refreshLayout.getLayout().setVisibility(View.GONE);
                    alarmClockListEmptyImg.setVisibility(View.VISIBLE);
                    alarmClockListEmptyText.setVisibility(View.VISIBLE);
                }else{
                    refreshLayout.getLayout().setVisibility(View.VISIBLE);
                    alarmClockListEmptyImg.setVisibility(View.GONE);
                    alarmClockListEmptyText.setVisibility(View.GONE);
                }
                butlerListAdapter.notifyDataSetChanged();
            };
        };
        GetButlerListApi getButlerListApi = new GetButlerListApi(mContext,mHandler,page);
        Map<String, String> params = new HashMap<>();
        // user_id is sent only for a nonzero id, so calls with 0 fetch the unfiltered list. Each
        // page holds 10 entries.
        if(userId!=0){
            params.put("user_id", userId+"");
        }
        params.put("wDb", lang);
        params.put("page", page+"");
        params.put("page_count", "10");
        String butlerListApi = "https://app.sample-service.example/v2.0/clientPhp/BellList.php";
        getButlerListApi.GetButlerList(butlerListApi,params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes reload page 1 of the active tab. The assignment inside the call also
        // resets that tab's counter.
        if(!isFirstLoading){
            if(isMy){
                changeButlerData(mypage = 1,getUserId());
            }else{
                changeButlerData(allpage = 1,0);
            }
        }
        isFirstLoading = false;


    }

    public int getUserId(){
        EasySP sp = EasySP.init(App.getContext());
        System.out.println("当前登录的userID"+sp.getInt("uid"));
        // Both branches give the stored uid's value: it is returned when nonzero, and 0 otherwise,
        // which is the same number.
        if(sp.getInt("uid")!=0){
            return sp.getInt("uid");
        }else{
            return 0;
        }
    }



    BuyButlerDialog mMyDialog;// 购买管家服务的对话框
    GooglePlayBillingUtils mPlayBilling;
    public void ShowBuyButlerDialog() {
        // Each call builds a new dialog and keeps it in mMyDialog, which the purchase check later
        // hides when the server's trial time is still within seven days.
        mMyDialog = new BuyButlerDialog(getActivity(), R.style.DialogTheme, mPlayBilling,lang, new BuyButlerDialog.BuyButlerDialogListener() {
            @Override
            public void back(Boolean isTimeOut) {
                isTimeOut.booleanValue();
            }
        });
        mMyDialog.setCanceledOnTouchOutside(true);
        mMyDialog.show();
    }




    /**
     * 检查购买管家服务状态
     * 服务器记录的试用时间加 7 天后仍晚于当前时间则视为有服务
     */
    Boolean isTimeOut = false;
    /**
     * The flag holds the last known purchase state, and timeOutUid records which user it belongs
     * to, so a flag cached for another user is not returned.
     */
    int timeOutUid = 0;//isTimeOut 是为哪个用户查的
    /**
     * Returns at once with the cached flag for the current uid. The server request and the
     * one-second delayed check below only update isTimeOut and timeOutUid for later calls. The
     * request sends the uid and the current local time, and a successful reply carries try_time.
     */
    public Boolean checkBuyButlerStutas(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date(System.currentTimeMillis());

        //检查服务器时间,服务器时间加 7 天后与现在时间进行对比，如果大于当前时间，则判定为购买了服务
        //否则判定为没有购买服务, 调用 googlePlay 判断服务状态
        EasySP sp = EasySP.init(App.getContext());
        final int uid = sp.getInt("uid");
        Log.i(tag, "没有时间 在数据库加点击时间");
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid+"");
        params.put("time", dateFormat .format(currentTime));
        Log.i(tag, "UpdateRegistrationID参数:" + params);
        RetrofitRequest.sendPostRequest("https://app.sample-service.example/v2.0/clientPhp/UpdateClickToTryTime.php",
                params,
                JsonObjectResult.class,
                new RetrofitRequest.ResultHandler<JsonObjectResult>(getActivity()) {
                    @Override
                    public void onResult(JsonObjectResult result) {
                        Log.i(tag, "recordReferrer code:" + result.getStatus_code());
                        Log.i(tag, "recordReferrer desc:" + result.getStatus_txt());
                        // Only status code 9000 is acted on. Any other code leaves the cached flag
                        // as it was.
                        if (result.getStatus_code() == 9000) {
                            String try_time = result.getData().getString("try_time");
                            Log.i(tag, "有时间 +7天与当前时间对比");
                            //转换数据库try_time 为时间格式并且加7天与当前时间对比
                            Date date = parseServerTime(try_time, null);
                            Date afterDate = afterTime(date);
                            Log.i(tag, dateFormat.format(currentTime.getTime()));
                            Log.i(tag, dateFormat.format(afterDate.getTime()));
                            timeOutUid = uid;
                            // For example, a try_time three days ago gives a limit four days
                            // ahead, so the flag becomes true and the dialog is hidden. A try_time
                            // ten days ago gives a limit three days in the past, so the flag
                            // becomes false.
                            if(currentTime.getTime() > afterDate.getTime()){
                                //设置超时
                                isTimeOut = false;
                            }else{
                                isTimeOut = true;
                                mMyDialog.hide();
                            }
                        }
                    }
                    @Override
                    public void onBeforeResult() {
                    }
                    @Override
                    public void onAfterFailure() {
                    }
                });


        //这里要调用 googlePlay checkGoogleGoodsIdList 方法
        Handler handler = new Handler();
        // One second later, if the flag is still false, the Play Billing subscription check sets
        // it instead. If the server reply has already arrived and set true, this check is skipped.
        handler.postDelayed(new Runnable() {
            public void run() {
                if(!isTimeOut){
                    Log.i(tag, "超时");
                    isTimeOut = mPlayBilling.checkGoogleGoodsIdList("g_001","subs");
                    timeOutUid = uid;
                }else{
                    Log.i(tag, "没超时");
                    isTimeOut = isTimeOut;
                }

            }
        }, 1000);

        // For example, a flag cached for uid 5 is ignored after logging in as uid 7, until a check
        // has run for 7.
        return isTimeOut && timeOutUid == uid;
    }




    /**
     * Parses the text as GMT+8 with the pattern yyyy-MM-dd HH:mm:ss, unless fm is non-empty. Any
     * parse failure is swallowed and null is returned.
     */
    public static Date parseServerTime(String time, String fm) {
        String format = "yyyy-MM-dd HH:mm:ss";
        if (fm != null && !fm.isEmpty()) {
            format = fm;
        }
        SimpleDateFormat serverSdf = new SimpleDateFormat(format, Locale.CHINESE);
        serverSdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Date dateTime = null;
        try {
            dateTime = serverSdf.parse(time);
        } catch (Exception e) {
        }
        return dateTime;
    }

    /**
     * 返回七天以后日期对象
     * @param date 时间
     * @return 以后的时间
     */
    private Date afterTime(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar= Calendar.getInstance();
        calendar.setTime(date);
        // 604800 seconds is 7 × 24 × 3600, which is exactly seven days. The formatted string built
        // here is only logged.
        calendar.add(Calendar.SECOND,604800);
        String dateTime = simpleDateFormat.format(calendar.getTime());
        Log.e(tag, "7天后是什么时间:" + dateTime);
        return calendar.getTime();
    }

    /**
     * 如果想动态地注册广播接收器，可以自定义类加继承 BroadcastReceiver,
     * 并重写抽象方法 onReceive()方法。
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("广播：接收到网络状态改变的广播");
            // Reads connectivity again on each broadcast and looks the two layouts up again from v
            // before switching them, just as checkoutNetworkConnected does.
            if (NetworkUtil.isNetworkConnected(getActivity())) {
                hasNetworkConnected = true;

            } else {
                hasNetworkConnected = false;
            }
            LinearLayout main = (LinearLayout)v. findViewById(R.id.main);
            LinearLayout no_int = (LinearLayout)v. findViewById(R.id.no_int);
            if(!hasNetworkConnected){
                main.setVisibility(View.GONE);
                no_int.setVisibility(View.VISIBLE);
            }else {
                no_int.setVisibility(View.GONE);
                main.setVisibility(View.VISIBLE);
            }

            System.out.println("广播：当前网络连接状态"+hasNetworkConnected);
        }
    }


}
