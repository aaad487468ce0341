/*
 * Produces an identifier for the device and reports push tokens to the server. getDeviceId tries
 * its sources in a fixed order: Android ID, build serial, IMEI, Wi-Fi MAC address and finally a
 * random MD5 hex string. It tags the first non-empty one with a prefix naming its source and
 * stores it under "dev_id" in the ACache the constructor opens. googleId fetches the Firebase
 * instance-ID token, caches it under "google_token" and posts it with the cached dev_id to an API
 * script, and the private getJiguangID does the same for a registration ID. Both posts are skipped
 * until a non-empty dev_id is cached, so getDeviceId must run first.
 */
package com.ixsadex.weathernow.util;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeviceIdUtil {
    /**
     * Used for system services, permission checks, the cache and broadcast registration.
     */
    private Context context;
    private String tag = "DeviceUtil";
    /**
     * Shared by getJiguangID and googleId; each of them replaces it with a new receiver when it
     * registers one.
     */
    MyReceiver mReceiver;
    /**
     * Holds dev_id, google_token and registerID for every method of this class.
     */
    ACache mCache;

    public DeviceIdUtil(Context context) {
        this.context = context;
        mCache = ACache.get(context);
    }

    /**
     * Later sources are read only when all earlier ones are empty; for example, an Android ID of
     * "abc" returns "androididabc" without reading the serial. Every path writes its result to
     * dev_id, or an empty string when all sources fail, replacing any earlier value.
     */
    public String getDeviceId() {
        //Android_id
        String ANDROID_ID = "";
        String sourceId = this.getAndroidId();
        if (sourceId != null && sourceId.length() > 0) {
            ANDROID_ID = "androidid" + sourceId;
            Log.d("getDeviceId : ", ANDROID_ID);
            mCache.put("dev_id", ANDROID_ID);
            return ANDROID_ID;
        }

        //序列码
        String SERIAL = "";
        sourceId = this.getSERIAL();
        if (sourceId != null && sourceId.length() > 0) {
            SERIAL = "serial" + sourceId;
            Log.d("getDeviceId : ", SERIAL);
            mCache.put("dev_id", SERIAL);
            return SERIAL;
        }

        //IMEI
        String IMEI = "";
        sourceId = this.getIMEI();
        if (sourceId != null && sourceId.length() > 0) {
            IMEI = "imei" + sourceId;
            Log.d("getDeviceId : ", IMEI);
            mCache.put("dev_id", IMEI);
            return IMEI;
        }

        //WlanMacAddress
        String WlanMacAddress = "";
        // The MAC address is read inline rather than through a helper, and TextUtils.isEmpty
        // treats null the same as an empty string.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        sourceId = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(sourceId)) {
            WlanMacAddress = "wifi" + sourceId;
            Log.d("getDeviceId : ", WlanMacAddress);
            mCache.put("dev_id", WlanMacAddress);
            return WlanMacAddress;
        }

        //UUID
        String ID = "";
        // getUUID is random, so a device that falls through to this step gets a different ID on
        // each call of getDeviceId.
        sourceId = this.getUUID();
        if (!TextUtils.isEmpty(sourceId)) {
            ID = "id" + sourceId;
            Log.d("getDeviceId : ", ID);
            mCache.put("dev_id", ID);
            return ID;
        }
        mCache.put("dev_id", "");
        return "";
    }


    /**
     * @Description: 获取IMEI（国际唯一设备码），可用于设备唯一标识
     * @Param: none
     * @return:String
     */
    private String getIMEI() {
        String deviceId = "";
        try {

            // Returns "" unless READ_PHONE_STATE is granted. Before Lollipop, getDeviceId is
            // called directly; on later versions, getImei is looked up by reflection. Any failure,
            // including a missing method or a refused call, is caught and becomes "".
            int hasReadPhonePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (hasReadPhonePermission == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    deviceId = telephonyManager.getDeviceId();
                } else {
                    Class<?> telephonyManagerClass = telephonyManager.getClass();
                    Method getImei = telephonyManagerClass.getMethod("getImei");
                    deviceId = (String) getImei.invoke(telephonyManager);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * @Description: 获取Android_id
     * @Param: none
     * @return: String
     */
    private String getAndroidId() {
        String mAndroidId = "";
        try {
            // An exception becomes "", so getDeviceId moves on to the serial.
            mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            e.printStackTrace();
            mAndroidId = "";
        }
        return mAndroidId;
    }

    /**
     * @Description: 获取手机序列号
     * @Param: none
     * @return: String
     */
    private static String getSERIAL() {
        String serial = "";
        try {
            // Build.SERIAL is a static field, so no context is needed and the method can be
            // static. An empty value sends getDeviceId on to the IMEI.
            serial = Build.SERIAL;

        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }

        return serial;
    }

    /**
     * 获取设备唯一ID-MD5生成
     */
    public static String getUUID() {
        MessageDigest messageDigest = null;
        // salt is a whole number from 1 to 10: Math.random() times 10 lies in [0, 10), and adding
        // 1 then truncating gives 1 to 10. Combined with the current date text it forms the MD5
        // input, so the output changes between calls.
        int salt = (int) (Math.random() * 10 + 1);
        Date date = new Date(System.currentTimeMillis());
        String hashStr = salt + date.toString();


        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(hashStr.getBytes(), 0, hashStr.length());
        byte[] bytes = messageDigest.digest();
        String uuidId = new String();
        // Each of the 16 digest bytes becomes two hex digits: masking with 0xFF gives 0-255, and
        // values up to 15 get a leading 0, so byte 10 gives "0a" and byte -1 gives "ff". The
        // 32-character result is then upper-cased.
        for (int i = 0; i < bytes.length; i++) {
            int j = bytes[i] & 0xFF;
            if (j <= 15) {
                uuidId += "0";
            }
            uuidId += Integer.toHexString(j);
        }
        uuidId = uuidId.toUpperCase();
        Log.d("getDeviceId : ", "getUUID : " + uuidId);
        return uuidId;
    }

    /**
     * @Description: 极光推送的发送id
     */
    private void getJiguangID(String regid) {
        //注册广播：IntentFilter 描述 onReceive() 要接收的 Intent 的 action
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jiguang");
        // A null regid makes the method register a new MyReceiver for local "jiguang" broadcasts,
        // read its current regid and cache it under registerID; the + "" turns the value into a
        // String for the cache.
        if (regid == null) {
            mReceiver = new MyReceiver();
            LocalBroadcastManager.getInstance(this.context).registerReceiver(mReceiver, intentFilter);
            regid = mReceiver.getRegid();
            mCache.put("registerID", regid + "");
            Log.i(tag, "registrationID[广播接收]：" + regid);
        }
        Log.i(tag, "registrationID：" + regid);
        // The request is sent only when regid is non-empty and getDeviceId has cached a non-empty
        // dev_id; otherwise nothing is sent.
        if (regid != null && !regid.equals("") && mCache.getAsString("dev_id") != null && !mCache.getAsString("dev_id").equals("")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("registerID", regid);
            map.put("dev_id", mCache.getAsString("dev_id"));
            Log.i(tag, "UpdateRegistrationID" + "参数:" + map);
            // Only the response's status code and text are logged; nothing is stored from it.
            RetrofitRequest.sendPostRequest(Constant.URL_API + "UpdateRegistrationID.php", map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(context) {
                @Override
                public void onResult(BaseResult result) {
                    Log.i(tag, "recordReferrer code:" + result.getStatus_code());
                    Log.i(tag, "recordReferrer desc:" + result.getStatus_txt());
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

    /**
     * @Description: 获取 google token
     */
    public void googleId() {
        // The filter is built here but is registered only in the empty-token branch of the
        // callback.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GoogleToken");
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // Runs asynchronously once Firebase finishes. A failed task is logged and leaves
                // google_token unchanged.
                if (!task.isSuccessful()) {
                    Log.w("ContentValues", "GoogleToken failed", task.getException());
                    return;
                }
                // A null or empty token makes the callback register a receiver for local
                // "GoogleToken" broadcasts, cache that receiver's current token and return without
                // posting.
                if (task.getResult().getToken() == null || task.getResult().getToken().equals("")) {
                    mReceiver = new MyReceiver();
                    LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, intentFilter);
                    String token = mReceiver.getGoogleToken();
                    mCache.put("google_token", token);
                    Log.i(tag, "GoogleToken[广播接收]：" + token);
                    return;
                }
                // Get new Instance ID token
                Log.w("GoogleToken成功 ", task.getResult().getToken());
                // The token is cached before the dev_id check, so it is kept even when no request
                // is made.
                mCache.put("google_token", task.getResult().getToken());
                if (task.getResult().getToken() != null && !task.getResult().getToken().equals("") && mCache.getAsString("dev_id") != null && !mCache.getAsString("dev_id").equals("")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("google_token", task.getResult().getToken());
                    map.put("dev_id", mCache.getAsString("dev_id"));
                    Log.i(tag, "UpdateGoogleToken" + "参数:" + map);
                    RetrofitRequest.sendPostRequest(Constant.URL_API + "UpdateGoogleToken.php", map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(context) {
                        @Override
                        public void onResult(BaseResult result) {
                            Log.i(tag, "recordReferrer code:" + result.getStatus_code());
                            Log.i(tag, "recordReferrer desc:" + result.getStatus_txt());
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
        });
    }

    /**
     * Always stores and returns an empty string under registerID, replacing any value cached
     * earlier.
     */
    public String RegisterID() {
        String registration = "";
        mCache.put("registerID", registration);
        return registration;
    }

    /**
     * An inner, non-static class, so it can log with the outer tag. It keeps the regId and
     * GoogleToken extras of the last intent it received, and both getters return null until
     * onReceive has run.
     */
    public class MyReceiver extends BroadcastReceiver {

        String regid;
        String GoogleToken;

        @Override
        public void onReceive(Context context, Intent intent) {
            // 拿数据
            regid = intent.getStringExtra("regId");
            // Both fields are overwritten on every broadcast, so an intent carrying only one of
            // the extras sets the other field to null.
            GoogleToken = intent.getStringExtra("GoogleToken");
            Log.i(tag, "【广播接收】registrationID：" + intent.getStringExtra("regId"));
            Log.i(tag, "【广播接收】GoogleToken：" + intent.getStringExtra("GoogleToken"));
        }

        public String getRegid() {
            return regid;
        }

        public String getGoogleToken() {
            return GoogleToken;
        }
    }
}
