/*
 * Drives the account tab: it shows either a login prompt or the signed-in user's name, avatar,
 * point total and seven-day check-in strip, and routes taps to the language, feedback, push, task,
 * store and profile screens. Login state, nickname, avatar path and user id are read from the
 * EasySP store, and the language code comes from the ACache entry "lang". onCreateView binds the
 * views, registers a connectivity receiver and calls setUserInfo, which for a signed-in user
 * chains a check-in status request and builds the rolling message strip. onResume repeats
 * setUserInfo on later returns. The check-in and calendar buttons disable themselves until their
 * POST requests answer, and the receiver swaps the main layout for a no-network layout whenever
 * connectivity changes.
 */
package com.ixsadex.weathernow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.ChangeLanguageActivity;
import com.ixsadex.weathernow.DailyPushActivity;
import com.ixsadex.weathernow.FeedbackActivity;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.StoreActivity;
import com.ixsadex.weathernow.TaskActivity;
import com.ixsadex.weathernow.UserInfoActivity;
import com.ixsadex.weathernow.dialog.CheckInRiliDialog;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.network.result.CheckInRiliResult;
import com.ixsadex.weathernow.network.result.CheckInStatusResult;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.NetworkUtil;
import com.ixsadex.weathernow.util.StartLogin;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;

public class Fragment3 extends Fragment{

    private View v;
    /**
     * Preference wrapper read for isLogin, nickname, avatar and uid throughout the class; it is
     * built from the static mContext when the field is initialised.
     */
    EasySP easySP = EasySP.init(mContext);
    Uri uri;
    RelativeLayout islogin;
    RelativeLayout nologin;
    private static Context mContext;
    SimpleDraweeView draweeView;
    TextView username;
    TextView score_num;
    LinearLayout score_shop;
    LinearLayout check_in_box;
    TextView check_in_rili;
    TextView now_check_in;
    ImageView score_shop_image;
    TextView shop_text;
    String lang;
    ACache mCache;
    Resources res;
    /**
     * Kept so onDestroyView can unregister the same instance that onCreateView registered.
     */
    private NetBroadcastReceiver NetBroadcastReceiver;
    /**
     * Mirrors the latest connectivity check. It is set in onCreateView and on every broadcast, and
     * it decides which of the main and no-network layouts is visible.
     */
    private boolean hasNetworkConnected = true;
    /**
     * Toggled by onCreateAnimation and cleared in onPause; nothing else in this class reads it.
     */
    private boolean isGetData = false;
    /**
     * Lets onResume skip the first resume, because onCreateView has already filled the user
     * section by then.
     */
    private boolean isFirstLoading = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment3, container,false);
        mCache = ACache.get(getActivity().getApplication());
        AutoSizeConfig.getInstance().setCustomFragment(true);
        ImageView avatar=(ImageView) v.findViewById(R.id.avatar);
        LinearLayout mainLayout=(LinearLayout) v.findViewById(R.id.main);
        LinearLayout noIntLayout=(LinearLayout) v.findViewById(R.id.no_int);
        lang = mCache.getAsString("lang");
        // The initial layout choice is made here so the screen is correct before any connectivity
        // broadcast arrives.
        hasNetworkConnected = NetworkUtil.isNetworkConnected(getActivity());
        if(!hasNetworkConnected){
            mainLayout.setVisibility(View.GONE);
            noIntLayout.setVisibility(View.VISIBLE);
        }else{
            noIntLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
        NetBroadcastReceiver = new NetBroadcastReceiver();
        // A receiver is registered on every view creation and is paired with the unregister in
        // onDestroyView.
        getActivity().registerReceiver(NetBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        score_num = (TextView)v.findViewById(R.id.score_num);
        nologin=(RelativeLayout)v.findViewById(R.id.no_login);
        islogin = (RelativeLayout)v.findViewById(R.id.is_login);
        username=(TextView)v.findViewById(R.id.username);
        // The avatar id is looked up twice: once as a plain ImageView and here as the Fresco view
        // that setUserInfo loads the image into.
        draweeView = (SimpleDraweeView) v.findViewById(R.id.avatar);
        check_in_box = (LinearLayout)v.findViewById(R.id.check_in_box);
        check_in_rili = (TextView)v.findViewById(R.id.check_in_rili);
        now_check_in = (TextView)v.findViewById(R.id.now_check_in);
        score_shop_image = (ImageView)v.findViewById(R.id.score_shop_image);
        score_shop = (LinearLayout)v.findViewById(R.id.score_shop);
        shop_text = (TextView)v.findViewById(R.id.shop_text);
        // Only the "vnm" language swaps in the Points_Mall label; every other language keeps the
        // layout's default text.
        if(lang.equals("vnm")){
            shop_text.setText(R.string.Points_Mall);
        }

        // This must run after all the views above are bound, because it toggles their visibility
        // and may start requests that write into them.
        setUserInfo(easySP);
        LinearLayout language=(LinearLayout)v.findViewById(R.id.language);
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeLanguageActivity.launch(getActivity());
            }
        });
        LinearLayout feedback=(LinearLayout)v.findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout push=(LinearLayout)v.findViewById(R.id.push);
        push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DailyPushActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout task=(LinearLayout)v.findViewById(R.id.task);
        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tasks need an account, so signed-out users are sent to the login flow instead.
                if(easySP.getBoolean("isLogin")){
                    Intent intent = new Intent(getActivity(), TaskActivity.class);
                    startActivity(intent);
                }else{
                    new StartLogin(lang,getActivity());
                }
            }
        });

        nologin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StartLogin(lang,getActivity());

            }
        });
        islogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);

            }
        });

        now_check_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before the request so repeated taps cannot send several
                // check-ins. checkIn re-enables it on failure; on success, the status refresh
                // decides its state.
                now_check_in.setClickable(false);
                checkIn();
            }
        });
        check_in_rili.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same guard applies to the calendar request, and both outcomes of checkInRili
                // re-enable the button.
                check_in_rili.setClickable(false);
                checkInRili();
            }
        });

        score_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShop();
            }
        });
        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(NetBroadcastReceiver);//注销广播
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {

        // The flag is set only on an enter animation while it is still false; any exit animation
        // or repeated enter resets it to false.
        if (enter && !isGetData)
        {
            isGetData = true;
            Log.d("#*#","12312");
        } else {
            isGetData = false;
    }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onPause() {
        super.onPause();
        isGetData = false;
    }

    /**
     * Switches the header between the signed-out and signed-in states using stored values.
     * Signed-out hides the check-in box entirely. Signed-in fills the name and avatar, shows the
     * box, and starts the status request and the rolling strip, so every call, including the one
     * from onResume, fetches the score again.
     */
    public void setUserInfo(EasySP easyStorage){
        if(!easyStorage.getBoolean("isLogin")){
            islogin.setVisibility(View.GONE);
            nologin.setVisibility(View.VISIBLE);
            check_in_box.setVisibility(View.GONE);
        }else{
            nologin.setVisibility(View.GONE);
            islogin.setVisibility(View.VISIBLE);
            if(easyStorage.getString("nickname")!=null){
                username.setText(easyStorage.getString("nickname"));
            }

            // An empty avatar value leaves the drawee showing whatever it already had.
            if(!easyStorage.getString("avatar").equals("")){
                // Values that start with "http" are used as full URLs. Anything else is treated as
                // a server-relative path: it is prefixed with the app host and passed through
                // RetrofitRequest.server.
                if(easyStorage.getString("avatar").substring(0,4).equals("http")){
                    uri = Uri.parse(easyStorage.getString("avatar"));
                }else{
                    uri = Uri.parse(RetrofitRequest.server("https://app.forecast.example/"+easyStorage.getString("avatar")));
                }

                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                roundingParams.setBorder(getResources().getColor(R.color.white), 1.0f);
                // Round-as-circle takes precedence over the corner radius, so the avatar is drawn
                // as a circle with a white border of width 1.
                roundingParams.setRoundAsCircle(true);
                draweeView.getHierarchy().setRoundingParams(roundingParams);
                draweeView.setImageURI(uri);
            }
            check_in_box.setVisibility(View.VISIBLE);

            getUserScoreAndCheckIn();
            setRolling();

        }
    }

    /**
     * Fetches points, streak length and today's check-in flag for the stored uid and writes them
     * into the header. It is also the refresh path after a successful check-in.
     */
    public void getUserScoreAndCheckIn(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", easySP.getInt("uid")+"");
        RetrofitRequest.sendPostRequest("https://app.forecast.example/v2.0/clientPhp/CheckInStatus.php", map, CheckInStatusResult.class, new RetrofitRequest.ResultHandler<CheckInStatusResult>(getActivity()) {
            @Override
            public void onBeforeResult() {

            }
            @Override
            public void onResult(CheckInStatusResult checkInStatusResult) {
                // The reply can arrive after the fragment has detached, when getString and
                // getResources would have no context, so late results are dropped.
                if(!isAdded()) return;
                JSONObject checkInStatus = checkInStatusResult.getData();
                // Missing fields are skipped, so the previous score or streak stays on screen.
                if(checkInStatus.getInteger("score_num")!=null){
                    score_num.setText(getString(R.string.my_scores)+"："+checkInStatus.getInteger("score_num"));
                }
                if(checkInStatus.getInteger("continuous_days")!=null){
                    setCheckinDays(checkInStatus.getInteger("continuous_days"));
                }

                // The button's clickability follows this server flag, and that is what re-enables
                // it, or keeps it disabled, after checkIn.
                if(checkInStatus.getBoolean("today_is_check")){
                    now_check_in.setClickable(false);
                    now_check_in.setText(getString(R.string.now_checked_in));
                    now_check_in.setBackground(getResources().getDrawable(R.drawable.now_checked_stroke));

                }else{
                    now_check_in.setClickable(true);
                    now_check_in.setText(getString(R.string.now_check_in));
                    now_check_in.setBackground(getResources().getDrawable(R.drawable.now_check_stroke));
                }
            }
            @Override
            public void onAfterFailure() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isFirstLoading) {
            setUserInfo(easySP);
        }
        isFirstLoading = false;
    }
    /**
     * Returns an integer from 1 to 9 inclusive. Math.random() lies in [0,1); multiplying by 9
     * gives [0,9), adding 1 gives [1,10), and the cast truncates. For example, 0.5 gives 5.5 and
     * then 5, so zero never occurs.
     */
    public int getRandom(){
        return (int)(Math.random()*(9-1+1)+1);
    }

    /**
     * Clears the flipper before refilling it, so repeated setUserInfo calls do not stack up
     * entries.
     */
    public void setRolling(){
        ViewFlipper viewFlipper = (ViewFlipper)v.findViewById(R.id.view_flipper);
        viewFlipper.removeAllViews();
        for (int i=0;i < 20;i++){
            View view = getLayoutInflater().inflate(R.layout.view_flipper_content,null);
            TextView textView = view.findViewById(R.id.rolling_message);
            // Each entry is a masked number made of "0", one random digit, four asterisks and four
            // random digits, for example 05****3817. It is followed by another random digit and
            // the rolling_text string.
            String phone = "0"+getRandom()+"****"+getRandom()+getRandom()+getRandom()+getRandom();
            textView.setText(phone+" "+getRandom()+getString(R.string.rolling_text));
            viewFlipper.addView(view);
        }
        // The view flips every 2000 ms, so the 20 entries cycle once every 40 seconds.
        viewFlipper.setFlipInterval(2000);
        viewFlipper.startFlipping();
    }
    /**
     * Posts a check-in for the stored uid. Only status 9000 counts as success and triggers a
     * status refresh; any other status, or a failure, just re-enables the button.
     */
    public void checkIn(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", easySP.getInt("uid")+"");
        RetrofitRequest.sendPostRequest("https://app.forecast.example/v2.0/clientPhp/CheckIn.php", map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(getActivity()) {
            @Override
            public void onBeforeResult() {

            }
            @Override
            public void onResult(BaseResult baseResult) {
                if(baseResult.getStatus_code()== 9000){
                    getUserScoreAndCheckIn();
                }else{
                    now_check_in.setClickable(true);
                }
            }

            @Override
            public void onAfterFailure() {
                now_check_in.setClickable(true);
            }
        });
    }


    /**
     * Colours the seven day cells my_check_1 to my_check_7, resolved by name at run time. The
     * first `days` cells are marked checked with white label text, and the rest unchecked with
     * black. With days = 3, cells 1 to 3 are checked and 4 to 7 are not; 0 or less leaves all
     * unchecked, and 7 or more checks all of them.
     */
    public void setCheckinDays(int days){
        res = getResources();

        for (int i=1;i<8;i++){
            int resId = res.getIdentifier("my_check_"+i, "id", App.getContext().getPackageName());
            LinearLayout day = (LinearLayout)v.findViewById(resId);
            if(i <= days){
                day.setBackground(getResources().getDrawable(R.drawable.my_score_day_check));
                // The third child of each day cell must be the label TextView; if the layout order
                // changes, this cast fails.
                TextView week = (TextView)day.getChildAt(2);
                week.setTextColor(Color.WHITE);
            }else{
                day.setBackground(getResources().getDrawable(R.drawable.my_score_day_no_check));
                TextView week = (TextView)day.getChildAt(2);
                week.setTextColor(Color.BLACK);
            }
        }
    }
    /**
     * Shows the calendar dialog with the raw record array. Tapping outside closes it, and the
     * listener only prints the flag it receives.
     */
    private void showCheckInRiliDialog(JSONArray data){
        CheckInRiliDialog dialog = new CheckInRiliDialog(getActivity(),R.style.DialogTheme,data,new CheckInRiliDialog.CheckInRiliDialogListener(){

            @Override
            public void back(Boolean b) {
                System.out.println(b+"111");
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Fetches the check-in record for the stored uid and, on status 9000, opens the calendar
     * dialog with the returned data array.
     */
    public void checkInRili(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", easySP.getInt("uid")+"");
        RetrofitRequest.sendPostRequest("https://app.forecast.example/v2.0/clientPhp/CheckInRecord.php", map, CheckInRiliResult.class, new RetrofitRequest.ResultHandler<CheckInRiliResult>(getActivity()) {
            @Override
            public void onBeforeResult() {

            }
            @Override
            public void onResult(CheckInRiliResult checkInRiliResult) {
                if(!isAdded()) return;
                // The button is re-enabled before the status check, so a reply with any other
                // status still leaves it usable.
                check_in_rili.setClickable(true);
                if(checkInRiliResult.getStatus_code()== 9000){
                    System.out.println("CheckInRiliResult"+checkInRiliResult.getData().toString());
                    showCheckInRiliDialog(checkInRiliResult.getData());
                }
            }

            @Override
            public void onAfterFailure() {
                check_in_rili.setClickable(true);
            }
        });
    }

    /**
     * Signed-out users are sent to login. Signed-in users reach StoreActivity only when lang is
     * "vnm"; otherwise the tap does nothing.
     */
    public void startShop(){
        if(!easySP.getBoolean("isLogin")){
            new StartLogin(lang, getActivity());
        }else{
            if(lang.equals("vnm")){
                startActivity(new Intent(getActivity(),StoreActivity.class));
            }
        }

    }
    /**
     * On each broadcast, re-reads connectivity and swaps the main and no-network layouts, looking
     * them up from the fragment's current root view.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("广播：接收到网络状态改变的广播");
            if (NetworkUtil.isNetworkConnected(getActivity())) {
                hasNetworkConnected=true;
            } else {
                hasNetworkConnected=false;
            }
            // The layouts are found again from v rather than kept in fields, so they always belong
            // to the most recently inflated view.
            LinearLayout mainLayout=(LinearLayout) v.findViewById(R.id.main);
            LinearLayout noIntLayout=(LinearLayout) v.findViewById(R.id.no_int);
            if(!hasNetworkConnected){
                mainLayout.setVisibility(View.GONE);
                noIntLayout.setVisibility(View.VISIBLE);
            }else{
                noIntLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
            System.out.println("广播：当前网络连接状态"+hasNetworkConnected);
        }
    }
}
