/*
 * Shows swipeable pages with pull-to-refresh and, whenever a page is selected, fetches forecast
 * data for that page's daily list. Selecting a page saves its position into the cache and calls
 * changeWeatherData. changeWeatherData posts a form request through GetWeatherDetailApi. When the
 * reply reaches the Handler, it reads the saved position back from the cache to choose which daily
 * adapter gets the parsed JSON array. The cache key "position" is the state that the page callback
 * and the reply handler share.
 */
package com.ixsadex.weathernow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.adapter.ClassicIndexViewPagerAdapter;
import com.ixsadex.weathernow.network.api.GetWeatherDetailApi;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment6 extends Fragment {
    //TAG
    private String tag="classicIndexFragmentPage";
    //通用文件
    private Context context;
    private View view;
    //滑动组件
    private ClassicIndexViewPagerAdapter classicIndexViewPagerAdapter;
    //滑动页面变量
    private int mposition=0;
    /*实现页面下拉刷新*/
    private List<Integer> colors = new ArrayList<>();
    //缓存
    private ACache mCache;
    {
        // Four colour resource ids are added before onCreateView runs, and this same list instance
        // is later passed to the adapter.
        colors.add(android.R.color.black);
        colors.add(android.R.color.holo_purple);
        colors.add(android.R.color.holo_blue_dark);
        colors.add(android.R.color.holo_green_light);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view= LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment6,container,false);
        this.context=getContext();
        RefreshLayout refreshLayout;
        ViewPager2 viewPager2;
        refreshLayout=(RefreshLayout)view.findViewById(R.id.RefreshLayoutOfClassicIndex);
        viewPager2=(ViewPager2) view.findViewById(R.id.viewpager2OfClassicIndex);
        classicIndexViewPagerAdapter =new ClassicIndexViewPagerAdapter(context, colors,viewPager2);
        viewPager2.setAdapter(classicIndexViewPagerAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                Log.i(tag,"下拉刷新事件监听");
                // Ends the refresh animation after a 2000 ms delay; each pull also appends one
                // colour, so four entries become five after the first refresh.
                refreshLayout.finishRefresh(2000);
                colors.add(android.R.color.holo_green_light);
                classicIndexViewPagerAdapter.notifyDataSetChanged();
            }
        });


        //定义viewpage滑动页面切换事件
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.i(tag,"页面变换的回调position"+position);

                // The position is written to the cache before the request starts, because the
                // reply handler reads the page index from there, not from the position argument.
                mCache = ACache.get(App.getContext());
                mCache.put("position",position+"");
                changeWeatherData(position);
            }
        });

        return view;
    }

    //每次切换数据的时候更改
    public void changeWeatherData(int position)
    {
        /**
         * 获取数据
         */
        Handler getWeatherDetailApiHandler = new Handler()
        {
            // A Handler built with no arguments binds to the Looper of the thread running
            // onPageSelected, so handleMessage and the adapter updates run on that thread.
            @Override
            public void handleMessage(Message msg) {
                Log.d(tag,"12312312312");
                Log.d(tag,msg.obj.toString());
                //触发事件
                //空值检测
                if(mCache.getAsString("position")!=null)
                {
                    // The page is chosen when the reply arrives: select page 2, then page 4 before
                    // the reply comes back, and adapter 4 receives it.
                    mposition=Integer.parseInt(mCache.getAsString("position"));
                }
                //适配器
                classicIndexViewPagerAdapter.myDailyAdapters.get(mposition).changejsdata(JSON.parseArray(msg.obj.toString()));
                classicIndexViewPagerAdapter.myDailyAdapters.get(mposition).notifyDataSetChanged();
            }
        };
        //chn的 TwentyTwoData 接口，使用post提交数据
         GetWeatherDetailApi getWeatherDetailApi = new GetWeatherDetailApi(context,getWeatherDetailApiHandler);
        // These parameters never depend on position, so every page requests the same data.
        Map<String, String> map = new HashMap<>();
        map.put("cityid", "11");
        map.put("wDb", "chn");

        getWeatherDetailApi.GetDayAndHourData("https://app.forecast-host.example/v2.0/clientPhp/TwentyTwoData.php",map);
    }

}
