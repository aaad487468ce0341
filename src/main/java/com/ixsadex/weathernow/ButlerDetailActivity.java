/*
 * Shows one entry passed in as JSON through the launching intent, together with its comments, and
 * lets a logged-in user post a comment, delete their own entry or go on to add it. onCreate parses
 * the "butlerDetailData" extra into butlerDetailJsonData and wraps it in the one-element mData
 * that feeds ButlerListAdapter. It then asks for the comment list through changeCommentListData.
 * Every network call is given a Handler, and its handleMessage updates the adapters when the reply
 * arrives. getUId reads the logged-in user id from EasySP on each call, and 0 means nobody is
 * logged in.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.adapter.ButlerListAdapter;
import com.ixsadex.weathernow.adapter.CommentListAdapter;
import com.ixsadex.weathernow.dialog.DelButlerDialog;
import com.ixsadex.weathernow.network.api.GetButlerListApi;
import com.ixsadex.weathernow.network.api.GetCommentListApi;
import com.ixsadex.weathernow.util.Common;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.StartLogin;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSizeCompat;

public class ButlerDetailActivity extends BaseActivity {
    private String tag;

    private ListView butlerList;
    private ListView comment_list;
    private ButlerListAdapter butlerListAdapter;

    private LinearLayout comment_module;
    private LinearLayout no_login_margin_bottom;

    private LinearLayout no_comment;
    private EditText edit_comment;
    private TextView post_comment;
    private CommentListAdapter commentListAdapter;

    /**
     * Holds exactly one object, the detail entry. PostComment reads index 0 of the adapter's copy
     * of this array to update com_count.
     */
    JSONArray mData;
    JSONArray mCommentData;
    JSONObject butlerDetailJsonData;
    Context context;
    ImageView butleradd;
    /**
     * Preference store read for "uid", "nickname" and "avatar"; the nickname and avatar are copied
     * into each locally built comment.
     */
    EasySP easySP = EasySP.init(App.getContext());

    public ButlerDetailActivity() {
        this.tag = "ButlerDetailActivity";
        this.butlerListAdapter = null;
        this.commentListAdapter = null;
        this.mData = new JSONArray();
        this.mCommentData = new JSONArray();
        this.butlerDetailJsonData = new JSONObject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_butler_detail);

        Typeface iconfont = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");

        TextView back_icon = findViewById(R.id.back_icon);

        back_icon.setTypeface(iconfont);
        this.context = this;
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        post_comment = findViewById(R.id.post_comment);
        comment_module = findViewById(R.id.comment_module);

        butleradd = findViewById(R.id.butlerAdd);

        no_comment = findViewById(R.id.no_comment);

        no_login_margin_bottom = findViewById(R.id.no_login_margin_bottom);

        // Defaults to false. The add button, its label and the comment box appear only when this
        // flag is set and a user is logged in.
        Boolean is_buy = getIntent().getBooleanExtra("is_buy", false);

        if (is_buy && getUId() != 0) {
            butleradd.setVisibility(View.VISIBLE);
            findViewById(R.id.butlerAddText).setVisibility(View.VISIBLE);
            comment_module.setVisibility(View.VISIBLE);
            // Adds 84 dp of bottom padding while the comment module is shown.
            no_login_margin_bottom.setPadding(0, 0, 0, new Common().dip2px(this, 84) );
        }

        String butlerDetailData = getIntent().getStringExtra("butlerDetailData");

        // Later code reads "id" and "user_id" from this object, so the extra must be present and
        // hold a JSON object.
        this.butlerDetailJsonData = JSON.parseObject(butlerDetailData);

        System.out.println("butlerDetailData" + butlerDetailData);

        // ButlerListAdapter takes a JSONArray, so the single entry is wrapped in a one-element
        // array.
        this.mData.add(this.butlerDetailJsonData);

        this.butlerList = findViewById(R.id.butler_list);
        this.comment_list = findViewById(R.id.comment_list);

        this.butlerListAdapter = new ButlerListAdapter(this.mData, ButlerDetailActivity.this);
        this.butlerList.setAdapter(this.butlerListAdapter);

        this.commentListAdapter = new CommentListAdapter(this.mCommentData, ButlerDetailActivity.this);
        this.comment_list.setAdapter(this.commentListAdapter);


        // Must run after both adapters exist, because its handler writes into commentListAdapter.
        changeCommentListData();

        // The owner check only runs when a user is logged in, because of short-circuiting;
        // "user_id" is stored as a string and parsed here. The delete icon is shown only to the
        // entry's owner.
        if ((getUId() != 0) && Integer.parseInt(this.butlerDetailJsonData.getString("user_id")) == getUId() ) {

            ImageView butlerDel = findViewById(R.id.butlerDel);
            butlerDel.setVisibility(View.VISIBLE);
        }

    }

    public void changeCommentListData() {
        // Created on the main thread inside onCreate, so handleMessage runs on the UI thread and
        // may touch views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                Log.d(tag, message.obj.toString());

                // The reply in message.obj is expected to be the text of a JSON array of comments.
                JSONArray resp = JSON.parseArray(message.obj.toString());



                commentListAdapter.changejsdata(resp);

                // An empty result hides the list, shows the no-comment placeholder and adds the
                // same 84 dp bottom padding.
                if (commentListAdapter.mData.size() == 0) {
                    comment_list.setVisibility(View.GONE);
                    no_comment.setVisibility(View.VISIBLE);
                    no_login_margin_bottom.setPadding(0, 0, 0, new Common().dip2px(ButlerDetailActivity.this.context, 84) );
                } else {
                    comment_list.setVisibility(View.VISIBLE);
                    no_comment.setVisibility(View.GONE);
                }

                commentListAdapter.notifyDataSetChanged();
            }
        };

        GetCommentListApi commentApi = new GetCommentListApi(ButlerDetailActivity.this, handler);

        String url = "https://api.forecastapp.example/v2.0/clientPhp/BellCommentList.php";

        Map<String, String> params = new HashMap<>();

        // Only page 1 is requested, with an empty page_count, so no further pages are ever loaded
        // here.
        params.put("bell_id", this.butlerDetailJsonData.getString("id"));
        params.put("page", "1");
        params.put("page_count", "");

        commentApi.GetCommentList(url, params);

    }

    /**
     * Dispatches by view id; ids not listed fall through and do nothing.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_icon:
                actionKey(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.butlerAdd:
                AddBell();
                break;
            case R.id.butlerDel:
                ShowDelButlerDialog();
                break;
            case R.id.post_comment:

                System.out.println("edit_comment" + new Common().getNowTime().toString());

                String text = this.edit_comment.getText().toString();

                // Empty input returns without posting; whitespace-only text still gets through.
                if (text.equals("")) return;

                JSONObject dateobj = new Common().getNowTime();

                // Builds the display date as year, month and day joined with dots, using the
                // values getNowTime returns.
                String currentDate = dateobj.getString("year") + "." + dateobj.getString("month") + "." + dateobj.getString("day");

                // The comment is built before the request so the reply handler can insert it
                // without reloading. A second post before the first reply overwrites this field.
                this.newComment = new JSONObject();

                this.newComment.put("nickname", easySP.getString("nickname"));
                this.newComment.put("photo", easySP.getString("avatar"));
                this.newComment.put("create_time", currentDate);
                this.newComment.put("content", text);

                PostComment(text);

                // The keyboard is hidden as soon as the request is sent, not when the reply
                // arrives.
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(this.edit_comment.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);

                break;
        }
    }

    JSONObject newComment;

    public void PostComment(String content) {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                // The handler does not inspect the reply. On any reply it puts the locally built
                // comment at the top of the list.
                commentListAdapter.mData.fluentAdd(0, newComment);

                System.out.println("commentListAdapter" + commentListAdapter.mData.toString());

                no_comment.setVisibility(View.GONE);
                comment_list.setVisibility(View.VISIBLE);

                commentListAdapter.notifyDataSetChanged();

                // Increments the entry's comment counter in place, for example 3 becomes 4, so the
                // header row reflects the new comment.
                Integer comCount = butlerListAdapter.mData.getJSONObject(0).getInteger("com_count");

                butlerListAdapter.mData.getJSONObject(0).put("com_count", ++comCount);

                butlerListAdapter.notifyDataSetChanged();

                // The input is cleared only after the reply, so the text stays if no reply comes.
                edit_comment.setText("");
             }
        };

        GetCommentListApi commentApi = new GetCommentListApi(ButlerDetailActivity.this, handler);

        String url = "https://api.forecastapp.example/v2.0/clientPhp/BellCommentAdd.php";

        Map<String, String> params = new HashMap<>();

        params.put("bell_id", this.butlerDetailJsonData.getString("id"));
        params.put("user_id", getUId() + "");
        params.put("content", content);

        commentApi.PostComment(url, params);

    }

    /**
     * Returns the stored uid, or 0 when none is stored; callers treat 0 as not logged in.
     */
    public int getUId() {

        System.out.println("当前登录的userID" + this.easySP.getInt("uid"));
        if (this.easySP.getInt("uid") != 0) {
            return this.easySP.getInt("uid");
        }

        return 0;
    }

    public void DelButler() {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                // Sets the "bellIsAdd" cache flag before closing this screen.
                mCache.put("bellIsAdd", "true");

                finish();

            }
        };

        String url = "https://api.forecastapp.example/v2.0/clientPhp/BellDelete.php";

        Map<String, String> params = new HashMap<>();

        params.put("bell_id", this.butlerDetailJsonData.getString("id"));
        params.put("user_id", getUId() + "");

        new GetButlerListApi(ButlerDetailActivity.this, handler, 0).DelButler(url, params);

    }

    public void AddBell() {
        // Anonymous users are sent to the login flow with the current lang instead of the add
        // screen.
        if (getUId() == 0) {

            new StartLogin(this.lang, this);

        } else {
            Intent intent = new Intent(ButlerDetailActivity.this, BellAddActivity.class);
            intent.putExtra("bell_id", this.butlerDetailJsonData.getString("id"));

            startActivity(intent);

            // This screen is finished after the add screen starts, so going back from the add
            // screen does not return here.
            finish();
        }


    }


    /**
     * Injects a real key press. Instrumentation's sync key methods may not run on the main thread,
     * so a worker thread sends it. Failures are only printed.
     */
    public void actionKey(final int KeyCode) {
        Thread t = new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    private void ShowDelButlerDialog() {
        // The dialog reports the user's choice through back; only true triggers deletion.
        final DelButlerDialog dialog = new DelButlerDialog(ButlerDetailActivity.this, R.style.DialogTheme, new DelButlerDialog.DelButlerDialogListener() {
            @Override
            public void back(Boolean flag) {
                if (flag) {
                    DelButler();
                }
            }
        });

        // Resets the global density before the dialog is shown so its layout uses the adapted
        // sizes.
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));

        dialog.show();
    }
}
