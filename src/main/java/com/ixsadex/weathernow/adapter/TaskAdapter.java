/*
 * Binds a list of TaskInfoModel tasks into list rows, one row per task, each showing a title, a
 * description, a "+score" label and either a completed or an unfinished label. getView reuses
 * inflated rows through a ViewHolder kept in the view tag. It reads the stored uid on every bind
 * to decide which status label to show, and reports taps on the unfinished label to the onDetail
 * listener. setOnDetail must be called before any such tap can happen.
 */
package com.ixsadex.weathernow.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.network.model.TaskInfoModel;
import com.ixsadex.weathernow.util.EasySP;

import java.util.List;

public class TaskAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids follow positions rather than tasks.
        return i;
    }

    public onDetail listener;

    public void setOnDetail(onDetail listener){
        this.listener=listener;
    }

    /**
     * The callback gets the task's own id plus the row position that was tapped.
     */
    public interface onDetail{
        void  detail(int id,int position);
    }
    TextView staricon;

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int uid=0;
        // uid ends up equal to the stored value; a stored 0 means no row shows a completed label.
        if (easySP.getInt("uid")!=0) {
            uid=easySP.getInt("uid");
        }
        // The typeface and star icon are set only when a row is first inflated; recycled rows keep
        // them.
        if (view == null) {
            holder = new ViewHolder();
            Typeface typeFace =Typeface.createFromAsset(mContext.getResources().getAssets(), "iconfont/iconfont.ttf");

            view = LayoutInflater.from(mContext).inflate(R.layout.task_list_tiem,null);
            holder.title=view.findViewById(R.id.task_title);
            holder.item=view.findViewById(R.id.task_item_left);
            holder.task_score=view.findViewById(R.id.task_score);
            holder.item_right=view.findViewById(R.id.task_item_right);
            holder.item_right2=view.findViewById(R.id.task_item_right2);
            staricon=view.findViewById(R.id.star_icon);
            staricon.setTypeface(typeFace);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The title must be non-null; an empty one collapses the title view instead of leaving a
        // blank gap.
        if (list.get(position).getTitle().equals("")){
            holder.title.setVisibility(View.GONE);
        }else {
            holder.title.setText(list.get(position).getTitle());
            holder.title.setVisibility(View.VISIBLE);
        }
        holder.item_right.setText(R.string.completed);
        holder.item_right2.setText(R.string.unfinished);

        holder.item.setText(list.get(position).getDescription());
        // A score of 5 shows as "+5".
        holder.task_score.setText("+"+list.get(position).getScore_num());
        // recycled rows may still have one of the labels hidden
        holder.item_right.setVisibility(View.VISIBLE);
        holder.item_right2.setVisibility(View.VISIBLE);
        // Exactly one status label stays visible: with uid 0 only unfinished shows; otherwise
        // condition 0 shows unfinished and any other condition shows completed.
        if (uid==0){
            holder.item_right.setVisibility(View.GONE);
        }else {
            if (list.get(position).getCondition()==0){
                holder.item_right.setVisibility(View.GONE);
            }else {
                holder.item_right2.setVisibility(View.GONE);
            }
        }
        // The listener captures this bind's position, so a recycled row always reports the task it
        // currently shows.
        holder.item_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.detail(list.get(position).getId(),position);
            }
        });
        return view;
    }

    class ViewHolder {
        TextView title;
        TextView item;
        TextView task_score;
        TextView item_right;
        TextView item_right2;
    }

    private List<TaskInfoModel> list;
    private Context mContext;
    private EasySP easySP;

    public TaskAdapter(Context context, List<TaskInfoModel> datas) {
        this.mContext = context;
        this.list=datas;
        easySP=EasySP.init(mContext);
    }
}
