/*
 * Lets a signed-in user replace their phone number. The country-code spinner feeds contory_code.
 * The code button checks the number locally, then SelectPhone asks the server whether it is free;
 * if it is, an SMS code is requested and a 60-second TimeCount locks the button. The submit button
 * sends the number, code and uid through ChangePhone. On success it saves the new phone, awards
 * score, sends BACK and finishes. isActive blocks duplicate submits until a failure re-enables it.
 */
package com.ixsadex.weathernow;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.UserLoginResult;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.UserScore;

import java.util.HashMap;
import java.util.Map;

public class UpdatePhoneActivity extends BaseActivity {
    private EditText p_et, c_et;
    private TextView p_err, c_err, btnGetcode;
    private Button btnLogin;
    /**
     * Submit guard: cleared when ChangePhone is sent and set again on failure or on any non-9000
     * status. It stays false after success because the activity finishes.
     */
    private boolean isActive;
    /**
     * new_phone is captured at submit time, so the success callback stores the number that was
     * actually sent, not whatever is in the field later.
     */
    private String code, new_phone;
    private int phone_res;
    /**
     * Countdown started only after SelectPhone returns 9000; onDestroy cancels it.
     */
    private TimeCount time;
    /**
     * Country code currently chosen in the spinner, such as "+84". It is read by the code button,
     * the focus listener, the requests and the stored phone.
     */
    private String contory_code;
    private static Context mContext;
    EasySP easySP = EasySP.init(mContext);
    private UserScore userScore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rephone);
        userScore =new UserScore(getApplication());
        //字体类的获取
        Typeface mTypeface = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        TextView back_icon = (TextView) findViewById(R.id.back_icon);
        back_icon.setTypeface(mTypeface);
        localn =mCache.getAsString("location_lang");
        // The spinner first shows index 0, so this order picks the default code: "vnm" puts "+84"
        // first, and any other value puts "+86" first.
        if(localn.equals("vnm")) {
            countryCodes = new String[]{"+84", "+86"};
        }else {
            countryCodes = new String[]{"+86", "+84"};
        }
        // 60000 ms total with a tick every 1000 ms; each tick shows the remaining whole seconds.
        time = new TimeCount(60000L, 1000L);
        btnGetcode = (TextView) findViewById(R.id.code_btn);//验证码按钮
        // An empty number shows an error and greys the submit button. "+86" numbers must also pass
        // judPhone before the server check, while other codes are sent with no local check.
        btnGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p_et.getText().toString().equals("")) {
                    p_et.setBackgroundResource(R.drawable.red_text_line);
                    p_err.setText(getResources().getString(R.string.phone_err));
                    btnLogin.setBackground(getResources().getDrawable(R.drawable.shape_grey));
                } else if (contory_code.equals("+86")) {
                    if (judPhone()) {
                        SelectPhone(contory_code, p_et.getText() + "");
                    } else {
                        p_et.setBackgroundResource(R.drawable.red_text_line);
                        p_err.setText(getResources().getString(R.string.phone_err));
                    }
                } else {
                    SelectPhone(contory_code, p_et.getText() + "");
                }
            }
        });
        isActive = true;
        // The listeners use p_et, c_et and p_err only when they fire, which is after onCreate has
        // assigned those views below.
        btnLogin = (Button) findViewById(R.id.roundButton);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive) {
                    isActive = false;
                    new_phone = p_et.getText() + "";
                    // The code and number are sent as typed; the server reply decides whether they
                    // are accepted.
                    ChangePhone(contory_code, new_phone, c_et.getText() + "");
                }
            }
        });

        p_err = (TextView) findViewById(R.id.phone_err);//手机号错误提示
        c_err = (TextView) findViewById(R.id.code_err);//验证码错误提示
        p_et = (EditText) findViewById(R.id.phone);//手机号输入框
        p_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Gaining focus clears the error. Losing focus flags an empty number, and for "+86" it
        // also flags any number that fails judPhone.
        p_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    p_et.setBackgroundResource(R.drawable.blue_text_line);
                    p_err.setText("");
                } else {
                    if (p_et.getText().toString().equals("")) {
                        p_et.setBackgroundResource(R.drawable.red_text_line);
                        p_err.setText(getResources().getString(R.string.phone_err));
                        btnLogin.setBackground(getResources().getDrawable(R.drawable.shape_grey));
                    }
                    if (contory_code.equals("+86")) {
                        if (judPhone()) {
                            p_et.setBackgroundResource(R.drawable.blue_text_line);
                        } else {
                            p_et.setBackgroundResource(R.drawable.red_text_line);
                            p_err.setText(getResources().getString(R.string.phone_err));
                        }
                    }

                }
            }
        });
        c_et = (EditText) findViewById(R.id.code);//验证码输入框
        c_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        c_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    c_et.setBackgroundResource(R.drawable.blue_text_line);
                    c_err.setText("");
                }
            }
        });
        // The submit button turns blue only when both fields have text. The colour is only a cue:
        // the click handler checks isActive, not the fields.
        c_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (c_et.getText().toString().equals("")) {
                    c_et.setBackgroundResource(R.drawable.red_text_line);
                    c_err.setText(getResources().getString(R.string.code_err));
                    btnLogin.setBackground(getResources().getDrawable(R.drawable.shape_grey));
                } else if (p_et.getText().toString().equals("")) {
                    p_et.setBackgroundResource(R.drawable.red_text_line);
                    p_err.setText(getResources().getString(R.string.phone_err));
                    btnLogin.setBackground(getResources().getDrawable(R.drawable.shape_grey));
                }else{
                    btnLogin.setBackground(getResources().getDrawable(R.drawable.shape_blue));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Spinner spinner = (Spinner) findViewById(R.id.spinner_simple);

        //设置适配器
        ArrayAdapter<String> simpleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryCodes);
        simpleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(simpleAdapter);

//设置点击监听
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same countryCodes array that backs the adapter.
                contory_code = countryCodes[position];
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * toast
     */
    public void dispToast(String test) {
        Toast.makeText(this, test, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates btnGetcode after the activity is destroyed.
        time.cancel();
        super.onDestroy();
    }

    public void onClick(View view) {
        // For the back icon, a synthetic BACK key is sent through actionKey.
        int id = view.getId();
        if (id == R.id.back_icon) {
            actionKey(KeyEvent.KEYCODE_BACK);
        }
    }
    /**
     * 发送短信函数
     */
    public void SendSMS(final String nationNum,final String phone) {
        // Posts nation_num, phone and wDb (lang). It is called only after SelectPhone returns
        // 9000, and the reply is only logged.
        Map<String, String> params = new HashMap<>();
        params.put("nation_num", nationNum);
        params.put("phone", phone);
        params.put("wDb", "" + lang);
        String url ="https://app.api-host.example/v2.0/clientPhp/SendSMS.php";
        RetrofitRequest.sendPostRequest(url, params, UserLoginResult.class, new RetrofitRequest.ResultHandler<UserLoginResult>(this) {
            @Override
            public void onResult(final UserLoginResult result) {
                System.out.println("&&&"+result.getStatus_code());
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {

            }
        });
    }
    //判断手机号是否已注册
    public void SelectPhone(final String nationNum,final String phone) {
        // Status 9000 requests the SMS for the current spinner code and field text and starts the
        // countdown. Status 9050 shows the "registered" message, and other statuses are ignored.
        Map<String, String> params = new HashMap<>();
        params.put("nation_num", nationNum);
        params.put("phone", phone);
        params.put("wDb", "" + lang);
        String url ="https://app.api-host.example/v2.0/clientPhp/SelectPhone.php";
        RetrofitRequest.sendPostRequest(url, params, UserLoginResult.class, new RetrofitRequest.ResultHandler<UserLoginResult>(this) {
            @Override
            public void onResult(final UserLoginResult result) {
                System.out.println("&&&" + result.getStatus_code());
                if (result.getStatus_code() == 9000) {
                    SendSMS(contory_code,p_et.getText() + "");
                    time.start();

                } else if(result.getStatus_code() == 9050){
                    p_err.setText(getResources().getString(R.string.registered));
                }
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {

            }
        });
    }
    //判断是否正确
    public void ChangePhone(final String nationNum, final String phone, String code) {
        // The uid comes from easySP, and the code is taken straight from the code field.
        Map<String, String> params = new HashMap<>();
        params.put("nation_num", nationNum);
        params.put("phone", phone);
        params.put("code", code);
        params.put("uid", "" + easySP.getInt("uid"));
        params.put("wDb", "" + lang);
        String url ="https://app.api-host.example/v2.0/clientPhp/ChangePhone.php";
        RetrofitRequest.sendPostRequest(url, params, UserLoginResult.class, new RetrofitRequest.ResultHandler<UserLoginResult>(this) {
            @Override
            public void onResult(final UserLoginResult result) {
                System.out.println("&&&"+result.getData());
                if(result.getStatus_code()==9000){
                    EasySP easySP = EasySP.init(mContext);
                    // The code without "+" is prefixed to the number, so "+84" and "912345678" are
                    // stored as "84912345678".
                    easySP.putString("phone", contory_code.replace("+","")+new_phone);
                    //成功后获取积分
                    userScore.changeUserScore("1,4");
                    // BACK is sent on a background thread while finish() closes the screen
                    // directly.
                    actionKey(KeyEvent.KEYCODE_BACK);
                    finish();
                }else if (result.getStatus_code()==9052) {
                    isActive = true;
                    // Status 9052 re-enables submit and shows the code error message.
                    c_err.setText(getResources().getString(R.string.code_err));
                } else {
                    isActive = true;
                }

            }
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {
                // A failed request re-enables submit so the user can try again.
                isActive = true;

            }
        });
    }
    public void actionKey(final int KeyCode){
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
//判断11位合法手机
    private boolean judPhone() {
        // The trimmed text must be 11 digits, start with 1, and have a second digit from 3 to 9.
        // For example, "13812345678" passes and "12812345678" fails.
        if (TextUtils.isEmpty(p_et.getText().toString().trim())) {
            return false;
        }else if(p_et.getText().toString().trim().length() !=11){
            return false;
        }else if(!p_et.getText().toString().trim().matches("[1][3456789]\\d{9}")) {
            return false;
        }else {
            return true;
        }
    }


    /**
     * Value of "location_lang" from the cache; onCreate uses it to order the spinner codes.
     */
    String localn;
    String[] countryCodes ;
    /**
     * Each tick greys the code button, disables it and replaces "#second#" with the seconds left;
     * at 42500 ms left it shows 42. onFinish restores the "get again" text, the blue colour and
     * clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btnGetcode.setText(getResources().getString(R.string.regetcode));
            btnGetcode.setClickable(true);
            btnGetcode.setTextColor(Color.parseColor("#5898F8"));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btnGetcode.setTextColor(Color.parseColor("#BDBDC2"));
            btnGetcode.setClickable(false);
            btnGetcode.setText(getResources().getString(R.string.countdown).replace("#second#",millisUntilFinished / 1000 + ""));
        }
    }
}
