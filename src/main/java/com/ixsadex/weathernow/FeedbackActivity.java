/*
 * Collects a feedback message and an optional reply email, then posts them to a server. Each
 * keystroke in either field re-checks that field and recomputes one shared send-enabled flag,
 * which also changes the send button's background. A tap on send does nothing until both checks
 * pass. The request result then picks one of three panels to show (input, success or error) purely
 * by toggling visibility, and retry switches back to the input panel.
 */
package com.ixsadex.weathernow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.util.EasySP;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    private View feedbackView;
    private EditText feedbackText;
    private EditText feedbackEmail;
    private TextView feedbackCancleBtn;
    private TextView feedbackSendBtn;
    private TextView feedbackErrorTryAgainBtn;
    private LinearLayout feedbackIput;
    private LinearLayout feedbackSuccess;
    private LinearLayout feedbackError;
    private static Context mContext;
    EasySP easySP = EasySP.init(mContext);
    private Resources resources;
    private String feedbackTextContent; //反馈信息内容
    private String feedbackEmailContent = ""; //反馈邮箱内容
    /**
     * Starts false because an empty message may not be sent; only the text watcher sets it true.
     */
    private boolean feedbackTextStatus = false; //反馈内容验证状态
    /**
     * Starts true because the email is optional, so an untouched empty field counts as valid.
     */
    private boolean feedbackEmailStatus = true; //反馈邮箱验证状态
    /**
     * Mirrors the button's enabled background and is the only thing the send click checks, so it
     * must be kept in step by changeFeedbackBtnStatus.
     */
    private boolean feedbackSendBtnStatus = false; //反馈发送按钮状态



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();

        // 加载视图
        feedbackView = getLayoutInflater().inflate(R.layout.activity_feedback, null);

        // 显示视图
        setContentView(feedbackView);

        // 设置自定义字体
        Typeface font_feedback = Typeface.createFromAsset(resources.getAssets(), "iconfont/iconfont.ttf");

        // 自定义取消按钮设置自定字体
        feedbackCancleBtn = (TextView) findViewById(R.id.feedbackCancleBtn);
        feedbackCancleBtn.setTypeface(font_feedback);

        // 获取主界面按钮视图
        feedbackText = (EditText) findViewById(R.id.feedbackText);
        feedbackEmail = (EditText) findViewById(R.id.feedbackEmail);
        feedbackCancleBtn = (TextView) findViewById(R.id.feedbackCancleBtn);
        feedbackSendBtn = (TextView) findViewById(R.id.feedbackSendBtn);
        feedbackErrorTryAgainBtn = (TextView) findViewById(R.id.feedbackErrorTryAgainBtn);

        // 获取反馈页原件
        feedbackIput = (LinearLayout) findViewById(R.id.feedbackIput);
        feedbackSuccess = (LinearLayout) findViewById(R.id.feedbackSuccess);
        feedbackError = (LinearLayout) findViewById(R.id.feedbackError);

        /**
         * 设置反馈内容编辑框事件
         */
        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the whole current text rather than the changed range, so pastes and
                // deletions give the same result as typing.
                String message = feedbackText.getText().toString();

                int messageCount = message.length();

                // Any non-empty text passes; a message of only spaces still counts as valid.
                feedbackTextStatus = messageCount > 0 ? true : false;

                feedbackTextContent = message;

                System.out.println("反馈的内容：" + message);
                System.out.println("反馈内容的长度：" + messageCount);
                System.out.println("反馈内容验证状态：" + feedbackTextStatus);

                // Called after the status is stored, so the button reflects this keystroke and the
                // email field's last known state together.
                changeFeedbackBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 设置反馈邮箱编辑框事件
         */
        feedbackEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String email = feedbackEmail.getText().toString();

                int emailCount = email.length();

                boolean isEmail = isEmail(email);

                // An empty field stays valid and only non-empty input must match the pattern;
                // clearing a bad address therefore re-enables sending.
                feedbackEmailStatus = emailCount > 0 ? isEmail : true;

                feedbackEmailContent = email;

                System.out.println("输入的邮箱：" + email);
                System.out.println("输入的邮箱长度：" + emailCount);
                System.out.println("输入的邮箱格式是否正确：" + isEmail);
                System.out.println("邮箱验证状态：" + feedbackEmailStatus);

                changeFeedbackBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 设置取消按钮的点击事件
        feedbackCancleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 设置发送按钮的点击事件
        feedbackSendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The button is never disabled, only restyled, so this flag check is what blocks
                // sending invalid input.
                if(feedbackSendBtnStatus != true) {
                    return;
                }

                sendFeedbackMessage();
            }
        });

        // 设置失败后重试按钮的点击事件
        feedbackErrorTryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackPage();
            }
        });
    }


    /**
     * 邮箱是否符合验证是否符合邮箱格式
     */
    private boolean isEmail(String email) {
        String patterns = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

        if (TextUtils.isEmpty(patterns)) return false;

        return email.matches(patterns);

    }

    //对发送按钮的样式进行修改
    private void changeFeedbackBtnStatus() {
        // Both flags must hold. For example, text "hi" with email "x" gives true and false, so the
        // button shows the unable background and stays off.
        if (feedbackTextStatus && feedbackEmailStatus) {
            feedbackSendBtn.setBackground(resources.getDrawable(R.drawable.corners_bg_feedback_send_btn_able));
            feedbackSendBtnStatus = true;
        } else {
            feedbackSendBtn.setBackground(resources.getDrawable(R.drawable.corners_bg_feedback_send_btn_unable));
            feedbackSendBtnStatus = false;
        }
    }

    /**
     * 发送反馈信息给Server端,发送请求到服务端
     */
    private void sendFeedbackMessage() {
        System.out.println("反馈填写的内容" + feedbackTextContent);
        System.out.println("反馈填写的邮箱" + feedbackEmailContent);

        // The email is sent as an empty string when left blank, because its field starts as "" and
        // the watcher stores whatever was typed.
        Map params = new HashMap<>();
        params.put("content", feedbackTextContent);
        params.put("email", feedbackEmailContent);
        // Appends an empty string to turn the inherited lang value into text for the request map.
        params.put("wDb", lang + "");


        String url = "https://app.weather.example/v2.0/clientPhp/AddFeedbackSimple.php";
        System.out.println("添加反馈信息的参数" + params + " url:" + url);
        RetrofitRequest.sendPostRequest(url, params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

            @Override
            public void onResult(BaseResult result) {
                System.out.println("添加反馈信息的结果" + result.getStatus_code());
                showSuccessPage();
            }

            @Override
            public void onBeforeResult() {
            }

            @Override
            public void onAfterFailure() {
                showErrorPage();
            }
        });
    }

    /**
     * 显示成功反馈页面
     */
    private void showSuccessPage() {
        feedbackIput.setVisibility(View.GONE);
        feedbackSuccess.setVisibility(View.VISIBLE);
        feedbackError.setVisibility(View.GONE);
    }

    /**
     * 显示错误控制页面
     */
    private void showErrorPage() {
        feedbackIput.setVisibility(View.GONE);
        feedbackSuccess.setVisibility(View.GONE);
        feedbackError.setVisibility(View.VISIBLE);
    }

    /**
     * 显示反馈输入页面
     */
    private void showFeedbackPage() {
        // Only visibility changes here, so the typed message and email stay in place and can be
        // sent again without retyping.
        feedbackIput.setVisibility(View.VISIBLE);
        feedbackSuccess.setVisibility(View.GONE);
        feedbackError.setVisibility(View.GONE);
    }

}
