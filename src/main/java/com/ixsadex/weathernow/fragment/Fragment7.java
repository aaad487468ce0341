/*
 * Loads the device's push options from the push server into one LinkedList shared with
 * AlarmClockPushOptionAdapter, which also receives this fragment. The edit mode lives in ACache
 * instead of a field, so the toggle only flips the cached value and redraws. The add button opens
 * EditPushOptionActivity with the current list as JSON, and any return from it reloads the list
 * from the server.
 */
package com.ixsadex.weathernow.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.EditPushOptionActivity;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.adapter.AlarmClockPushOptionAdapter;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.model.PushOptionModel;
import com.ixsadex.weathernow.network.result.PushOptionResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The weather alarms (push options of type 2) on the daily push screen: the list, the edit/delete
 * mode switch (ACache "editPushOptionEnable", "1" normal, "0" delete) and the add button.
 */
public class Fragment7 extends Fragment {
    private Context mContext;
    private ACache mCache;
    private String lang;
    private View v;
    private ListView butlerList;
    /**
     * Created once and changed in place: the adapter holds this same list, so onResult clears and
     * refills it rather than assigning a new one.
     */
    private LinkedList<PushOptionModel> mData = new LinkedList<PushOptionModel>();
    private AlarmClockPushOptionAdapter alarmClockPushOptionAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment7, container, false);
        mContext = getActivity();
        mCache = ACache.get(mContext.getApplicationContext());
        lang = mCache.getAsString("lang");
        // Every new view starts in normal mode, whatever mode the cache kept from an earlier
        // visit, and this happens before the adapter first draws.
        mCache.put("editPushOptionEnable", "1");
        butlerList = v.findViewById(R.id.butler_list);
        alarmClockPushOptionAdapter = new AlarmClockPushOptionAdapter(mData, mContext, this);
        butlerList.setAdapter(alarmClockPushOptionAdapter);
        //切换编辑(删除)模式
        v.findViewById(R.id.alarmClockEditDeleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the cached flag between "1" and "0" and redraws, without asking the server
                // again.
                mCache.put("editPushOptionEnable", mCache.getAsString("editPushOptionEnable").equals("1") ? "0" : "1");
                alarmClockPushOptionAdapter.notifyDataSetChanged();
            }
        });
        //新增闹钟
        v.findViewById(R.id.alarmClockAddBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EditPushOptionActivity.class);
                // Id 0 is what the add button sends; the whole current list is serialized with
                // Gson into the second extra.
                intent.putExtra("optionId", 0);
                intent.putExtra("pushOptionListObj", new Gson().toJson(mData));
                // The request code is not checked on return: onActivityResult reloads for any code
                // and any result, a cancel included.
                startActivityForResult(intent, 1);
            }
        });
        getAlarmClockPushOption();
        return v;
    }

    //编辑页返回后刷新列表
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getAlarmClockPushOption();
    }

    /**
     * 获取闹钟列表
     */
    private void getAlarmClockPushOption() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", "0,1");
        params.put("type", "2");
        // Concatenating with "" turns a missing registerID or lang into the text "null" rather
        // than a null map value; dev_id is put as read.
        params.put("registerID", "" + mCache.getAsString("registerID"));
        params.put("dev_id", mCache.getAsString("dev_id"));
        params.put("wDb", "" + lang);
        // The address goes through RetrofitRequest.server, so the weathernow.server property can
        // redirect this call too.
        RetrofitRequest.sendPostRequest("https://app.pushservice.example/v2.0/clientPhp/GetPushOptionByRegisterId.php", params,
                PushOptionResult.class, new RetrofitRequest.ResultHandler<PushOptionResult>(mContext) {
                    @Override
                    public void onResult(PushOptionResult data) {
                        // Callbacks run on the main thread, so clearing and refilling the
                        // adapter's list here happens between draws.
                        mData.clear();
                        JSONArray list = data.getPushOptionResult();
                        // A reply without an array leaves the list empty, which selects the empty
                        // state below.
                        for (int i = 0; list != null && i < list.size(); i++) {
                            mData.add(new PushOptionModel(list.getJSONObject(i), mContext.getResources()));
                        }
                        //没有闹钟时显示空状态
                        boolean empty = mData.size() == 0;
                        butlerList.setVisibility(empty ? View.GONE : View.VISIBLE);
                        v.findViewById(R.id.alarmClockListEmptyImg).setVisibility(empty ? View.VISIBLE : View.GONE);
                        v.findViewById(R.id.alarmClockListEmptyText).setVisibility(empty ? View.VISIBLE : View.GONE);
                        // Notified after the visibility switch so a list hidden as empty also
                        // drops its old rows.
                        alarmClockPushOptionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onBeforeResult() {
                    }

                    @Override
                    public void onAfterFailure() {
                    }
                });
    }
}
