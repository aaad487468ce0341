/*
 * Backs a ListView of push options held in a LinkedList, letting each row toggle, edit or delete
 * its option. The cached "editPushOptionEnable" flag picks the row mode: "0" hides the switches
 * and shows delete buttons, while other values show the switches and make the tag open the edit
 * screen. Toggles and deletes change the in-memory list at once and post the change to the server
 * without checking the reply. Each listener captures the row position at bind time, so it acts on
 * whatever item is at that index when clicked.
 */
package com.ixsadex.weathernow.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.EditPushOptionActivity;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.model.PushOptionModel;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.network.result.PushOptionResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AlarmClockPushOptionAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so removals here change the list the fragment holds.
     */
    private LinkedList<PushOptionModel> mData;
    private Context mContext;
    private Fragment frag;
    private ACache mCache;
    /**
     * Cached language sent as "wDb" with every request this adapter makes.
     */
    private String lang;

    public AlarmClockPushOptionAdapter(LinkedList<PushOptionModel> arr, Context context, Fragment frag) {
        this.mData = arr;
        this.mContext = context;
        this.frag = frag;
        mCache = ACache.get(context);
        lang= mCache.getAsString("lang");
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; the listeners read mData by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A recycled row reuses the holder stored in its tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            //define ViewHolder to get the item of listview
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.alarm_clock_push_option_list, parent, false);

            mViewHolder = new ViewHolder();
            // get tag text
            mViewHolder.tag = (TextView) convertView.findViewById(R.id.alarmClockPushOptionTag);
            // get date words
            mViewHolder.date_type_string = (TextView) convertView.findViewById(R.id.alarmClockPushOptionDateType);
            // get option status switch
            mViewHolder.alarmClockPushOptionStatus = (Switch) convertView.findViewById(R.id.alarmClockPushOptionStatus);
            //delete btn
            mViewHolder.alarmClockPushOptionDeleteBtn = (ImageView) convertView.findViewById(R.id.alarmClockPushOptionDeleteBtn);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        //设置tag文字
        mViewHolder.tag.setText(mData.get(position).getTag());
        mViewHolder.tag.setOnClickListener(new tagClickListener(position));
        //设置date words
        mViewHolder.date_type_string.setText(mData.get(position).getDateTypeString());
        //switch status
        mViewHolder.alarmClockPushOptionStatus.setOnCheckedChangeListener(new switchStatusListener(position));
        mViewHolder.alarmClockPushOptionStatus.setChecked(mData.get(position).getStatus());

        //delete btn
        mViewHolder.alarmClockPushOptionDeleteBtn.setOnClickListener(new deleteBtnClickListener(position));

        // "0" is delete mode: the switch is hidden with INVISIBLE, so it keeps its space, and the
        // delete button shows; any other value reverses this.
        if(mCache.getAsString("editPushOptionEnable").equals("0")){
            mViewHolder.alarmClockPushOptionStatus.setVisibility(View.INVISIBLE);
            mViewHolder.alarmClockPushOptionDeleteBtn.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.alarmClockPushOptionStatus.setVisibility(View.VISIBLE);
            mViewHolder.alarmClockPushOptionDeleteBtn.setVisibility(View.INVISIBLE);
        }

        System.out.println(mViewHolder);

        return convertView;
    }

    //define ViewHolder to get the control of listview
    static class ViewHolder {
        TextView tag, date_type_string;
        Switch alarmClockPushOptionStatus;
        ImageView alarmClockPushOptionDeleteBtn;
    }

    //switch status change listener
    class switchStatusListener implements CompoundButton.OnCheckedChangeListener {

        private int position;

        //构造函数
        public switchStatusListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The model is updated before the request, so a later rebind shows the new state
            // whatever the server answers.
            mData.get(this.position).setStatus(isChecked);
            changePushOptionStatus(mData.get(this.position).getOptionId(), isChecked);
        }

        private void changePushOptionStatus(int optionId, boolean isChecked) {
            Map<String, String> postParam = new HashMap<String, String>();
            // A checked switch is sent as status "0" and an unchecked one as "1"; the option id is
            // sent as text.
            postParam.put("status", isChecked ? "0" : "1");
            postParam.put("optionId",optionId+"");
            postParam.put("wDb",lang+"");

            System.out.println("获取设置推送配置信息状态的参数"+postParam+ " url:https://service.example/v2.0/clientPhp/SetPushOptionStatusSimple.php");

            RetrofitRequest.sendPostRequest("https://service.example/v2.0/clientPhp/SetPushOptionStatusSimple.php", postParam, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(mContext) {
                @Override
                public void onResult(BaseResult result) {
                    System.out.println("获取设置推送配置信息状态的结果"+result.getStatus_code());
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

    //tag click listener
    class tagClickListener implements View.OnClickListener {

        private int position;

        //构造函数
        public tagClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            //target only activite when delete button not show
            if(mCache.getAsString("editPushOptionEnable").equals("1")) {
                int optionId = mData.get(this.position).getOptionId();
                String json = new Gson().toJson(mData.get(this.position));
                System.out.println("json object:" + json);
                System.out.println("tag点击事件 " + optionId);

                //跳转到编辑推送配置页
                Intent intent = new Intent(mContext, EditPushOptionActivity.class);
                intent.putExtra("optionId", optionId);
                // The whole list goes along as JSON with the chosen id; request code 1 routes the
                // result to the fragment's onActivityResult.
                intent.putExtra("pushOptionListObj", new Gson().toJson(mData));
                frag.startActivityForResult(intent, 1);
            }
        }

    }

    //delete btn click listener
    class deleteBtnClickListener implements View.OnClickListener {
        private int position;

        //构造函数
        public deleteBtnClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {

                // The delete request is sent first, and the item is removed locally straight away,
                // whatever the server answers.
                int optionId = mData.get(this.position).getOptionId();
                String json = new Gson().toJson(mData.get(this.position));
                System.out.println("json object:" + json);
                System.out.println("delete btn 点击事件 " + optionId);

                //删除推送配置接口
                deletePushOption(optionId);
                System.out.println("mdata:" + mData);
                //删除并且刷新页面
                mData.remove(this.position);
                // Emptying the list hides it, shows the empty image and text, and resets the mode
                // to "1" so the next options open in normal mode.
                if (mData.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    frag.getView().findViewById(R.id.butler_list).setVisibility(View.GONE);
                    frag.getView().findViewById(R.id.alarmClockListEmptyImg).setVisibility(View.VISIBLE);
                    frag.getView().findViewById(R.id.alarmClockListEmptyText).setVisibility(View.VISIBLE);
                    mCache.put("editPushOptionEnable","1");
                }

        }

        /**
         * 删除推送配置
         */
        public void deletePushOption(int optionId) {
            Map<String, String> postParam = new HashMap<String, String>();
            // This endpoint takes "option_id", while the status request uses "optionId".
            postParam.put("option_id", optionId + "");
            postParam.put("wDb", lang + "");

            System.out.println("删除推送配置的参数" + postParam +" url:https://service.example/v2.0/clientPhp/DeletePushOptionSimple.php");

            RetrofitRequest.sendPostRequest("https://service.example/v2.0/clientPhp/DeletePushOptionSimple.php", postParam, PushOptionResult.class, new RetrofitRequest.ResultHandler<PushOptionResult>(mContext) {
                @Override
                public void onResult(PushOptionResult result) {
                    System.out.println("删除推送配置的结果" + result.getStatus_code());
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
}
