/*
 * Shows the user's score log. onCreate starts a POST request with the user ID and lang. When the
 * response arrives, each element of its data array becomes an IntegralInfoModel row, the rows go
 * into a new adapter, and the ListView is sized to fit. Nothing is shown until then, and a failed
 * request leaves the list empty. The back icon leaves by injecting a back key event from a
 * background thread.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.adapter.IntegralAdapter;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.model.IntegralInfoModel;
import com.ixsadex.weathernow.network.result.IntegralListResult;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.MyHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyIntegralActivity extends ListActivity {
    private IntegralAdapter adapter;
    String lang;
    ACache mCache;
    private List<IntegralInfoModel> list;
    private App mContext;
    private static Context cContext;
    private TextView cancel;
    private TextView update;
    private ListView listView;
    private TextView lc;
    private TextView icon_location;
    private EasySP easySP;
    private MyHandler myHandler;
    /**
     * Sent as 0 unless a non-zero uid is stored.
     */
    int userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = (App) this.getApplication();
        myHandler = new MyHandler(this);
        mCache = ACache.get(mContext);
        easySP = EasySP.init(mContext);
        // lang is read before the request because it is sent as the wDb parameter.
        lang = mCache.getAsString("lang");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_integral);

        Typeface iconFont = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        TextView back_icon = (TextView) findViewById(R.id.back_icon);
        back_icon.setTypeface(iconFont);

        // onResult uses listView, which is assigned on the next line, so the response must be
        // handled after onCreate has continued past this point.
        setListData();
        listView = this.getListView();
    }

    /**
     * Routes the back icon's click; the simulated back key then reaches this activity like a real
     * key press.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                System.out.println("走了没有");
                // simulate the back key
                actionKey(KeyEvent.KEYCODE_BACK);
                break;
        }
    }

    private void setListData() {
        list = new LinkedList<IntegralInfoModel>();
        if (easySP.getInt("uid")!=0){
            userId = easySP.getInt("uid");
        }
        Map<String,String> params = new HashMap<String,String>();

        params.put("userId", ""+userId);
        params.put("wDb", ""+lang);

        RetrofitRequest.sendPostRequest("https://app.weather.example/v2.0/clientPhp/SelectTaskLog.php", params, IntegralListResult.class, new RetrofitRequest.ResultHandler<IntegralListResult>(this) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(IntegralListResult result) {
                System.out.println("&&&"+result.getStatus_code());

                // Each data element needs score_num, description and create_time; rows keep the
                // server's order.
                for (int i=0;i<result.getData().size();i++){
                    JSONObject  opt = result.getData().getJSONObject(i);
                    list.add(new IntegralInfoModel(opt.getInteger("score_num"),opt.getString("description"),
                            opt.getString("create_time")));
                    System.out.println("&&&1111"+opt.getString("description"));

                }
                // A new adapter is created for each response, and the height is recalculated
                // because the list is sized to its full content.
                adapter = new IntegralAdapter(mContext,list);
                listView.setAdapter(adapter);
                setListViewHeightBasedOnChildren(listView);
                initView();

            }

            // Failure is ignored: the list stays empty and no adapter is set.
            @Override
            public void onAfterFailure() {

            }

        });
    }

    /**
     * The item listener is empty, so tapping a row does nothing.
     */
    public void initView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    /**
     * Full-content sizing: unconstrained row heights plus one divider between each pair of rows.
     * For example, 4 rows of 100 px with a 1 px divider give 403.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    public void actionKey(final int keyCode) {
        // The injection runs off the main thread because Instrumentation's synchronous key sending
        // cannot be called from the main thread; actionKey returns before the event is delivered.
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
}
