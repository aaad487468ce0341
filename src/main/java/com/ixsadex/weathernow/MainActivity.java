/*
 * Hosts the main screen: onCreate reads the tab titles from string resources, starts the Mobile
 * Ads SDK, registers a local receiver for "MY_BROADCAST" and then builds the bottom tab bar in
 * initMain. Any such broadcast switches the bar to position 1 through changeFragment, so the bar
 * must exist before one is handled. Methods marked @JavascriptInterface can be called from page
 * script when the activity is added to a WebView. shareToTwitter opens a tweet composer whose
 * result comes back through onActivityResult under request code 1, and onDestroy unregisters the
 * receiver with the manager obtained in onCreate.
 */
package com.ixsadex.weathernow;

import static android.content.ContentValues.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixsadex.weathernow.fragment.Fragment1;
import com.ixsadex.weathernow.fragment.Fragment2;
import com.ixsadex.weathernow.fragment.Fragment3;
import com.ixsadex.weathernow.fragment.Fragment5;
import com.ixsadex.weathernow.util.NetworkUtil;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

import me.jessyan.autosize.AutoSizeCompat;

public class MainActivity extends BaseActivity {
    BottomBar bottomBar;
    /**
     * Application context, used for the connectivity check and its toast instead of the activity
     * itself.
     */
    private Context mContext = App.getContext();
    String index;
    String my;
    String free_get;
    String clock;
    String task;
    String language =  SpUtil.getInstance(App.getContext()).getString("language");


    private static final int BAIDU_ACCESS_COARSE_LOCATION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        System.out.println("***12345");

        // Titles are read here, not in field initializers, because getString needs the activity's
        // resources, which can only be used once the activity is attached.
        index = getString(R.string.index);
        my  = getString(R.string.my);
        task  = getString(R.string.task);
        clock = getString(R.string.clock) ;
        free_get = getString(R.string.free_get) ;

        // The completion listener is empty: initialization runs asynchronously and nothing here
        // waits for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //注册广播
        //获取实例
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        //创建IntentFilter
        IntentFilter intentFilter = new IntentFilter();
        //添加接收的Type类型
        intentFilter.addAction("MY_BROADCAST");
        //注册广播
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        // initMain assigns bottomBar, so it must run before changeFragment is used.
        initMain();
    }


    public void initMain() {
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);

        // The container is the frame that shows the selected tab's fragment; the title colour pair
        // and sizes apply to every item added afterwards.
        bottomBar.setContainer(R.id.fl_container)
                .setTitleBeforeAndAfterColor("#000000", "#5898F8")
                .setTitleSize(14)
                .setTitleIconMargin(10);

        bottomBar.addItem(Fragment1.class, index, R.drawable.item1_before, R.drawable.item1_after);


        // Items are added in call order, so with lang "vnm" the order is Fragment1, Fragment5,
        // Fragment2, Fragment3, and otherwise Fragment1, Fragment2, Fragment3; a fixed position
        // such as the 1 used by LocalReceiver may therefore show a different fragment for that
        // language.
        if(lang.equals("vnm")){
            bottomBar.addItem(Fragment5.class, free_get, R.drawable.item4_before, R.drawable.item4_after);
        }

        bottomBar.addItem(Fragment2.class, clock, R.drawable.item2_before, R.drawable.item2_after)
                .addItem(Fragment3.class, my, R.drawable.item3_before, R.drawable.item3_after)
        .build();

        // This is only a warning: the tabs are built whatever the connectivity, and the check runs
        // once, at creation.
        if(!NetworkUtil.isNetworkConnected(mContext)){
            Toast.makeText(mContext,R.string.net_not_connected,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Resources getResources() {
        // Rescales the global display density on every resource lookup, so the returned Resources
        // already carry the adjusted metrics.
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        return super.getResources();
    }



    /**
     * Created by a field initializer, so it exists before onCreate registers it, and onDestroy
     * unregisters the same instance.
     */
    private LocalReceiver localReceiver = new LocalReceiver();
    /**
     * Stays null until onCreate assigns it; onDestroy dereferences it.
     */
    private LocalBroadcastManager localBroadcastManager = null;


    /**
     * Callable from page script; it takes no input and always returns true.
     */
    @JavascriptInterface
    public boolean sharePrarms() {
        return true;
    }




    /**
     * Ignores the intent's contents: any "MY_BROADCAST" switches the bar to position 1.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            changeFragment(1);
        }
    }
    @JavascriptInterface
    public void shareToTwitter(String url) {
        // The string is parsed first; a malformed URL is only printed, and no composer is
        // launched.
        try {
            Intent intent = new TweetComposer.Builder(this)
                                    .url(new URL(url))
                                    .createIntent();
            // Request code 1 is the value onActivityResult checks before it shows the success
            // toast.
            startActivityForResult(intent,1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requests the instance token asynchronously; this method returns before the token is known,
     * and the listener handles it later.
     */
    public void onClick(View view) {
        ///获取token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the exception is logged as a warning and no token is read.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log
                        String msg = getString(R.string.msg_token_fmt, token);
                        Log.d(TAG, "getInstanceId failed"+msg);
                    }
                });
    }

    /**
     * Delegates to the bar built in initMain; before that, bottomBar is still null.
     */
    public void changeFragment(int index) {
        bottomBar.changeFragment(index);
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate, so the manager drops this
        // activity's receiver once the activity is destroyed.
        super.onDestroy();
        //在这里，移除掉注册的Receiver
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

}
