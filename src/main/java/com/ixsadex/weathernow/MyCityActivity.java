/*
 * Manages the saved cities for the current lang. It shows the located or default city in a top row
 * and lists the other entries of the cached JSON array under key lang+"city". The Edit button
 * rebuilds the list in delete mode; each deletion rewrites that cached array, may reset
 * "activiteCityID" and records the removed array index in del_my_citys. Tapping a city stores its
 * ID as "activiteCityID" and opens MainActivity. Leaving through the back icon or the back key
 * returns result code 3 with the recorded indices when any deletion happened, and all state is
 * read from and written to the application's ACache.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.adapter.CityAdapter;
import com.ixsadex.weathernow.network.model.CityInfoModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyCityActivity extends ListActivity {
    private CityAdapter adapter;
    String lang;
    String language;
    ACache mCache;
    /**
     * Indices removed from the cached city array, in deletion order; each is the position at the
     * moment of removal, after earlier removals have shifted the array.
     */
    ArrayList<Integer> del_my_citys = new ArrayList<>();
    /**
     * ID of the city in the top row: the located city when the location belongs to the current
     * lang, otherwise a fixed default per lang.
     */
    int l_city;
    private List<CityInfoModel> list;
    private App mContext;
    private static Context cContext;
    private TextView cancel;
    private TextView update;
    private ListView listView;
    private TextView lc;
    private TextView icon_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = (App) this.getApplication();
        // The cache comes from the application, so it can be obtained before super.onCreate.
        mCache = ACache.get(mContext);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_city);

        Typeface iconFont = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        TextView back_icon = (TextView) findViewById(R.id.back_icon);
        icon_location = (TextView) findViewById(R.id.icon_location);
        icon_location.setTypeface(iconFont);
        back_icon.setTypeface(iconFont);



        City city = new City();
        // lang must already be cached; a missing value makes the equals call below throw.
        lang = mCache.getAsString("lang");
        language = mCache.getAsString("language");

        // Example: lang "chn" with location_lang "vnm" gives l_city 11. When the two values are
        // equal, the cached locationCityID is used instead and must parse as an integer.
        if(!lang.equals(mCache.getAsString("location_lang"))){
            if(lang.equals("vnm")){
                l_city = 614;
            }else if(lang.equals("chn")){
                l_city = 11;
            }else {
                l_city = 654;
            }
        }else {
            l_city = Integer.parseInt(mCache.getAsString("locationCityID"));
        }


        System.out.println("lllllllllllllllllllllll"+l_city);
        JSONObject localCity = city.getCityByCityID(l_city);
        lc = (TextView) findViewById(R.id.local_city);
        // The top row normally shows "provinceName cityName" of l_city.
        lc.setText(localCity.get("provinceName") + " " + localCity.get("cityName"));

        // When the location matches lang and a street is cached, the row shows the city and street
        // instead of province and city.
        if(lang.equals(mCache.getAsString("location_lang"))&&mCache.getAsString("location_street")!=null){
            lc.setText(localCity.get("cityName") + " " + mCache.getAsString("location_street"));
        }

        final TextView back_title =  (TextView) findViewById(R.id.back_title);
        final TextView update_text =  (TextView) findViewById(R.id.update);
        final TextView cancel_text =  (TextView) findViewById(R.id.cancel);
        final TextView add_city =  (TextView) findViewById(R.id.add_city);
        final TextView local_city_title =  (TextView) findViewById(R.id.local_city_title);
        final TextView my_city_title =  (TextView) findViewById(R.id.my_city_title);
        // language must be cached too; values other than "vnm" and "eng" keep the layout's own
        // texts.
        if(language.equals("vnm")){
            back_title.setText("Thành phố của tôi");
            update_text.setText("Chỉnh");
            cancel_text.setText("Hủy bỏ");
            add_city.setText("Thêm thành phố");
            local_city_title.setText("Vị trí");
            my_city_title.setText("Thành phố của tôi");
        }else if(language.equals("eng")){
            back_title.setText("My City");
            update_text.setText("Edit");
            cancel_text.setText("Cancel");
            add_city.setText("Add City");
            local_city_title.setText("Local City");
            my_city_title.setText("Used City");
        }


        // Type "2" builds the normal list; the Edit handler rebuilds with "1" plus a delete
        // callback, and Cancel rebuilds with "2" again. Each rebuild replaces the adapter, resizes
        // the list and reattaches the item listener.
        setListData("2");
        listView = this.getListView();
        adapter = new CityAdapter(mContext,list);
        listView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(listView);
        initView();

        // Opens the city picker with the same extras as the more case in onClick.
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转城市选择界面
                Intent intent = new Intent(mContext,SelectCityActivity.class);
                intent.putExtra("URL", "setpush");
                intent.putExtra("type", "saveMyCity");
                startActivity(intent);
            }
        });

        update = (TextView) findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode swaps the Edit button for Cancel and rebuilds the list.
                update.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                list.clear();
                setListData("1");
                adapter = new CityAdapter(mContext,list);
                adapter.setOnDetail(new CityAdapter.onDetail() {
                    @Override
                    public void detail(int id, int position) {
                        // The cached array is reloaded on every delete, so earlier deletions are
                        // already reflected in it.
                        JSONArray cityList = mCache.getAsJSONArray(lang+"city");
                        for (int i=0;i<cityList.size();i++){
                            JSONObject cityObject = cityList.getJSONObject(i);
                            // A matching entry is removed and the shortened array is written back
                            // at once; for example, deleting the second of three entries stores a
                            // two-entry array and adds 1 to del_my_citys.
                            if(cityObject.getInteger("id") == list.get(position).getCid()){
                                cityList.remove(i);
                                del_my_citys.add(i);
                                mCache.put(lang+"city",cityList);
                            }
                        }

                        System.out.println("activiteCityID"+mCache.getAsString("activiteCityID"));
                        // activiteCityID must be cached as an integer string; if the deleted city
                        // was the active one, the active city falls back to the same choice used
                        // for l_city.
                        if(list.get(position).getCid() == Integer.parseInt(mCache.getAsString("activiteCityID"))){
                            //如果删除的是当前城市，则默认显示地理位置
                            if(!lang.equals(mCache.getAsString("location_lang"))){
                                if(lang.equals("vnm")){
                                    mCache.put("activiteCityID","614");
                                }else if(lang.equals("chn")){
                                    mCache.put("activiteCityID","11");
                                }else {
                                    mCache.put("activiteCityID","654");
                                }
                            }else {
                                mCache.put("activiteCityID",mCache.getAsString("locationCityID"));
                            }
                        }
                        // Removes the row by object equality from the list the adapter shows, then
                        // refreshes and resizes the list.
                        list.remove(list.get(position));
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                        setListViewHeightBasedOnChildren(listView);
                        initView();
                    }
                });
                listView.setAdapter(adapter);
                setListViewHeightBasedOnChildren(listView);
                initView();
            }
        });

        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                list.clear();
                setListData("2");
                adapter = new CityAdapter(mContext,list);

                listView.setAdapter(adapter);
                setListViewHeightBasedOnChildren(listView);
                initView();

            }
        });

    }

    public void actionKey(final int keyCode) {
        // Runs on a separate thread because Instrumentation's synchronous key injection cannot be
        // called from the main thread.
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


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                System.out.println("走了没有");

                // The result is set only after at least one deletion; otherwise the caller gets
                // the default cancelled result.
                if (del_my_citys!=null&&del_my_citys.size()>0){
                    Intent intent = new Intent();
                    intent.putIntegerArrayListExtra("del_my_citys",del_my_citys);
                    intent.putExtra("del","aaa");

                    System.out.println("del_my_citysintent"+intent);
                    // Result code 3 carries the deleted indices plus a "del" marker extra.
                    setResult(3,intent);//给上一个Activity返回带值的数据
                    System.out.println("del_my_citys"+del_my_citys.toString());
                }
                finish();
                break;
            case R.id.more:

                //跳转城市选择界面
                Intent intent = new Intent(mContext,SelectCityActivity.class);
                intent.putExtra("URL", "setpush");
                intent.putExtra("type", "saveMyCity");
                startActivity(intent);

                break;

            case R.id.lo_c:
                // Makes the top-row city the active one and opens MainActivity.
                mCache.put("activiteCityID",""+l_city);
                Intent intent1 = new Intent(mContext,MainActivity.class);
                startActivity(intent1);
                break;

        }

    }

    /**
     * Builds a new list on each call from the cached array; a missing array leaves the list empty.
     * type is stored in every CityInfoModel.
     */
    private void setListData(String type) {
        list = new LinkedList<CityInfoModel>();
        JSONArray cityList = mCache.getAsJSONArray(lang+"city");
        System.out.println("+++++++++++++++"+cityList);

        if (cityList != null) {
            // locationCityID is parsed for every entry, so it must be a numeric string whenever
            // the array is non-empty.
            for (int i = 0; i < cityList.size(); i++) {
                JSONObject city = cityList.getJSONObject(i);

                // the located city and the default city are shown separately, not in this list
                if ((city.getInteger("id")==(Integer.parseInt(mCache.getAsString("locationCityID")))&&mCache.getAsString("lang").equals(mCache.getAsString("location_lang")))||city.getInteger("id") == l_city) {

                } else {
                    // Shown entries are labelled "provinceName cityName".
                    String cityName = city.getString("provinceName") + " " + city.getString("cityName");
                    list.add(new CityInfoModel(city.getInteger("id"), cityName,type));
                }

            }
        }
    }

    public void initView(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list, which the current adapter was built from, so the two are
                // always replaced together.
                mCache.put("activiteCityID",""+list.get(position).getCid());
                Intent intent = new Intent(mContext,MainActivity.class);
                startActivity(intent);
            }
        });

    }
    /**
     * Sizes the ListView to show every row at once. Each row view is created and measured with
     * unspecified constraints, and one divider is added between each pair of rows. Example: three
     * 120 px rows with a 2 px divider give 360 + 2×2 = 364. With no rows the divider term is
     * negative, e.g. -2.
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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Other keys keep the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Same result logic as the back icon; returning true consumes the key, so the default back
        // handling does not also run.
        if (del_my_citys!=null&&del_my_citys.size()>0){
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("del_my_citys",del_my_citys);
            intent.putExtra("del","aaa");

            System.out.println("del_my_citysintent"+intent);
            setResult(3,intent);//给上一个Activity返回带值的数据
            System.out.println("del_my_citys"+del_my_citys.toString());
        }
        finish();
        return true;

    }

}
