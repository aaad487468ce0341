/*
 * Turns a fastjson array of comment objects into list rows. getView inflates comment_list_item
 * only when no row is recycled, keeps its four views in a ViewHolder stored as the row's tag and
 * rounds the avatar once, then on every call fills nickname, create_time and content from the
 * object at the position and resolves the photo path through getImageURI.
 */
package com.ixsadex.weathernow.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsadex.weathernow.R;

/**
 * The comments of a bell: each row shows the writer's avatar and nickname, the date and the text.
 */
public class CommentListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read on every getCount and getView call; changejsdata only swaps this reference, so a
     * ListView shows the new array once notifyDataSetChanged is called on the adapter.
     */
    public JSONArray mData;

    public CommentListAdapter(JSONArray mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    public void changejsdata(JSONArray mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // The array must not be null, or counting the rows throws.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_list_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.comment_avatar);
            mViewHolder.nickname = (TextView) convertView.findViewById(R.id.comment_nickname);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.comment_time);
            mViewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
            // Set only when the row is created: the rounding stays on the view's hierarchy, so
            // recycled rows keep their circle.
            RoundingParams roundingParams = RoundingParams.asCircle();
            mViewHolder.avatar.getHierarchy().setRoundingParams(roundingParams);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject comment = mData.getJSONObject(position);
        mViewHolder.nickname.setText(comment.getString("nickname"));
        mViewHolder.time.setText(comment.getString("create_time"));
        mViewHolder.content.setText(comment.getString("content"));
        String photo = comment.getString("photo");
        // A missing or empty photo sets a null Uri, clearing the image so a reused row does not
        // keep the previous writer's avatar.
        if (photo != null && !photo.equals("")) {
            mViewHolder.avatar.setImageURI(getImageURI(photo));
        } else {
            mViewHolder.avatar.setImageURI((Uri) null);
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView nickname, time, content;
    }

    // The same rule as ButlerListAdapter.getImageURI (private there): a path that does not start
    // with "http" is relative to the photo host.
    private Uri getImageURI(String photo_url) {
        // Both http and https addresses pass this prefix test and are parsed unchanged; the test
        // is case-sensitive.
        if (photo_url.startsWith("http")) {
            return Uri.parse(photo_url);
        }
        // A relative value is appended as given, e.g. "u/7.jpg" lands right after the host's
        // trailing slash.
        return Uri.parse("https://service.example/" + photo_url);
    }
}
