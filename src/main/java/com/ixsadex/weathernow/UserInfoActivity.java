/*
 * Shows and edits the signed-in user's profile (nickname, gender, phone, avatar and Facebook
 * link), reading every value from the EasySP preference store on entry and writing edits back to
 * it. Nickname and gender changes are saved only locally; they are sent to the server by
 * UpdateUserInfo when the back icon is used. An avatar change runs pick or capture, then a square
 * UCrop crop, then a file upload, and the returned photo path is stored locally. Facebook binding
 * authorizes through ShareSDK and posts the returned user ID. Logout posts a request and clears
 * the stored profile without waiting for the reply.
 */
package com.ixsadex.weathernow;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsadex.weathernow.dialog.ChooseDialog;
import com.ixsadex.weathernow.dialog.ChooseGenderDialog;
import com.ixsadex.weathernow.dialog.EditTextDialog;
import com.ixsadex.weathernow.network.RetrofitRequest;
import com.ixsadex.weathernow.network.result.BaseResult;
import com.ixsadex.weathernow.network.result.UploadAvatarResult;
import com.ixsadex.weathernow.network.result.UserLoginResult;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.UserScore;
import com.soundcloud.android.crop.Crop;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.jessyan.autosize.AutoSizeCompat;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so the camera can be opened after a runtime permission
 * grant.
 */
public class UserInfoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private TextView edit_username;
    private TextView edit_mobile;
    SimpleDraweeView avatar;
    private static Context mContext;
    private UserScore userScore;
    private TextView setgender;
    /**
     * Language value read from the cache in onCreate; only the Facebook bind and unbind requests
     * send it as wDb, while the other requests send the inherited lang.
     */
    String localn;
    // 首先我们定义一个意图的回传值。
    public static final int REQUEST_PICK_CAMERA = 91620;
    // 相机拍摄的图片文件
    private File imageFile;
    /**
     * Both permissions must be held before the camera opens, because the photo is written to a
     * file in the public Pictures directory.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    EasySP easySP = EasySP.init(UserInfoActivity.mContext);
    private String tag = "userInfo";
    // 调用照相机返回图片文件
    protected final static int TAKE_PICTURE = 1;

    /**
     * Avatar address built by onCreate or onResume from the stored avatar value.
     */
    Uri uri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        userScore = new UserScore(getApplication());

        // mCache is not declared in this class, so it comes from BaseActivity; its location_lang
        // entry fills localn.
        mCache = ACache.get(getApplication());
        localn = mCache.getAsString("location_lang");
        getSupportActionBar();
        // 图标字体位于 assets/iconfont/iconfont.ttf
        Typeface mTypeface = Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont.ttf");
        TextView back_icon = (TextView) findViewById(R.id.back_icon);
        TextView icons = (TextView) findViewById(R.id.icons);
        TextView icons2 = (TextView) findViewById(R.id.icons2);
        TextView icons3 = (TextView) findViewById(R.id.icons3);
        TextView icons4 = (TextView) findViewById(R.id.icons4);
        TextView FB_Unbind = (TextView) findViewById(R.id.FB_Unbind);
        TextView FB_Bind = (TextView) findViewById(R.id.FB_Bind);
        edit_username = (TextView) findViewById(R.id.edit_username);
        setgender = (TextView) findViewById(R.id.setgender);
        edit_mobile = (TextView) findViewById(R.id.edit_mobile);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        back_icon.setTypeface(mTypeface);
        icons.setTypeface(mTypeface);
        icons2.setTypeface(mTypeface);
        icons3.setTypeface(mTypeface);
        icons4.setTypeface(mTypeface);

        // The profile is shown from local preferences, not fetched, so whatever the dialogs or
        // uploads stored last is what appears.
        edit_username.setText( easySP.getString("nickname"));

        String sex = getResources().getString(R.string.men);

        // Stored sex 0 shows the women label; any other value, including 1, shows men.
        if (easySP.getInt("sex")==0) {
            sex = getResources().getString(R.string.women);
        }

        // An empty avatar value shows the bundled drawable. A value not starting with "http" is a
        // server-relative path, so it is prefixed with the base address and passed through
        // RetrofitRequest.server; a full URL is used as is.
        if (!easySP.getString("avatar").equals("")) {
            // 相对路径需要拼接服务器地址
            if (!easySP.getString("avatar").substring(0, 4).equals("http")) {
              uri = Uri.parse(RetrofitRequest.server("https://app.forecast-service.example/" + easySP.getString("avatar")));
            } else {
                uri = Uri.parse(easySP.getString("avatar"));
            }
            avatar.setImageURI(uri);
        } else {
            avatar.setImageResource(R.drawable.avatar);
        }

        setgender.setText(sex);

        // "0" is the phone value meaning no phone is bound; logout writes the same value.
        if (easySP.getString("phone").equals("0")) {
            edit_mobile.setText(R.string.un_mobile);
        } else {
            edit_mobile.setText(easySP.getString("phone"));
        }
        // An empty FacebookId means no account is linked, so only the bind button is shown;
        // otherwise only the unbind button is shown.
        if (easySP.getString("FacebookId").equals("")) {
            FB_Bind.setVisibility(View.VISIBLE);
            FB_Unbind.setVisibility(View.GONE);
        } else {
            FB_Bind.setVisibility(View.GONE);
            FB_Unbind.setVisibility(View.VISIBLE);
        }
        FB_Bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize();
            }
        });

        FB_Unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public Resources getResources() {
        // Every resource lookup, including those in this class, first has AutoSizeCompat apply its
        // density adaptation, so sizes stay consistent even if the system has reset the display
        // metrics.
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        return super.getResources();
    }


    /**
     * 点击监听由 xml 文件中的 android:onClick 属性调用
     */

    public void onClick(View v) {
        // Rows are told apart by view ID; IDs not listed here are ignored.
        switch (v.getId()) {
            case R.id.back_icon:
                actionKey(KeyEvent.KEYCODE_BACK);
                break;

            case R.id.gender:
                genderChoiceDialog();
                break;
            case R.id.username:
                //修改用户名
                UsernameDialog();
                break;
            case R.id.user_avatar:
                //修改头像
                showSingleChoiceDialog();
                break;
            case R.id.mobile:
                //点击手机号，进入修改/绑定手机界面
                startActivity(new Intent(getApplicationContext(), UpdatePhoneActivity.class));
                break;
            case R.id.logout:
                //点击退出登录
                Log.d("$$$$","sdasdasdas");
                // The logout request is sent without waiting for its reply: the callbacks are
                // empty, so local state is cleared whether or not the server succeeds.
                Map<String, String> requestParamLogin = new HashMap<String, String>();
                requestParamLogin.put("wDb",lang);
                requestParamLogin.put("user_id", easySP.getInt("uid") + "");

                RetrofitRequest.sendPostRequest("https://app.forecast-service.example/v2.0/clientPhp/Logout.php", requestParamLogin, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
                    @Override
                    public void onResult(BaseResult result) {
                    }
                    @Override
                    public void onAfterFailure() {
                    }

                    @Override
                    public void onBeforeResult() {
                    }
                });

                // phone is reset to the "0" no-phone value instead of being removed. Removing
                // isLogin also makes the UpdateUserInfo call inside actionKey return early, so the
                // cleared profile is not posted.
                EasySP.init(mContext).putString("phone", "0");
                easySP.remove("uid").remove("isLogin").remove("nickname").remove("sex")
                        .remove("avatar").remove("zalo_id").remove("FacebookId").remove("uid");
                actionKey(KeyEvent.KEYCODE_BACK);
                break;
        }
    }


    /**
     * Posts every locally stored profile field at once, so nickname and gender edits reach the
     * server only when this runs. It is called from actionKey; the reply status is only printed.
     */
    public void UpdateUserInfo() {
        // after a logout there is no user left to update
        if (!easySP.getBoolean("isLogin")) {
            return;
        }
        System.out.println("&&&$$$" + easySP.getString("lang") + easySP.getString("nickname") + easySP.getInt("sex") + easySP.getString("avatar") + easySP.getInt("uid"));
        Map<String, String> requestParamLogin = new HashMap<String, String>();
        requestParamLogin.put("phone", easySP.getString("phone"));
        requestParamLogin.put("nickname", easySP.getString("nickname"));
        requestParamLogin.put("sex", easySP.getInt("sex") + "");
        requestParamLogin.put("photo", easySP.getString("avatar"));
        requestParamLogin.put("uid", easySP.getInt("uid") + "");
        requestParamLogin.put("wDb", lang + "");

        RetrofitRequest.sendPostRequest("https://app.forecast-service.example/v2.0/clientPhp/UpdateUserInfo.php", requestParamLogin, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult result) {
                System.out.println("&&&" + result.getStatus_code());
            }

            @Override
            public void onAfterFailure() {
            }

            @Override
            public void onBeforeResult() {
            }
        });
    }

    /**
     * Starts Facebook authorization; on success the Facebook user ID is passed to threeBind.
     * Errors and cancellation are ignored, so the screen stays unchanged.
     */
    private void authorize() {
        //facebook
        Platform pfFacebook = ShareSDK.getPlatform(Facebook.NAME);
        // 将用户资料删除掉
        if (pfFacebook.isAuthValid()) {
            // Clears any earlier authorization so the user is asked to log in again, instead of a
            // cached account being reused silently.
            pfFacebook.removeAccount(true);
        }
        pfFacebook.SSOSetting(false);
        pfFacebook.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                final PlatformDb db = platform.getDb();
                System.out.println("Platform" + db.getUserId());
                System.out.println("Platform" + db.getUserIcon());
                String accessToken = db.getToken();
                String userID = db.getUserId();
                String userName = db.getUserName();
                String userIcon = db.getUserIcon();
                // Only the user ID is sent to the server; the token, name and icon read above are
                // not used.
                threeBind(db.getUserId());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        // Triggers authorization and the user-info fetch; the result arrives through the listener
        // set above.
        pfFacebook.showUser(null);
    }


    /**
     * Links the Facebook ID to the current uid. Status 9000 is treated as success: it stores the
     * ID, awards score with "1,3" and closes the screen. Status 9050 shows the registered3
     * message; any other status does nothing.
     */
    public void threeBind(String id) {
        Map<String, String> requestParamLogin = new HashMap<String, String>();
        requestParamLogin.put("facebook_id", id);
        requestParamLogin.put("uid", easySP.getInt("uid") + "");
        requestParamLogin.put("wDb", localn + "");
        System.out.println("ThereLogin");
        Log.i(tag, "ThereLogin参数:" + requestParamLogin);

        RetrofitRequest.sendPostRequest("https://app.forecast-service.example/v2.0/clientPhp/FacebookBind.php", requestParamLogin, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult result) {
                if (result.getStatus_code() == 9000) {
                    EasySP.init(mContext).putString("FacebookId", id);
                    //绑定成功
                    //绑定Facebook
                    userScore.changeUserScore("1,3");
                    finish();
                } else if (result.getStatus_code() == 9050) {
                    Toast.makeText(getApplicationContext(), getString(R.string.registered3), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onAfterFailure() {
            }
            @Override
            public void onBeforeResult() {
            }
        });
    }

    /**
     * Removes the Facebook link for the current uid; on status 9000 it clears the stored
     * FacebookId and closes the screen, so the bind button shows next time.
     */
    public void FB_Unbind() {
        Map<String, String> requestParamLogin = new HashMap<String, String>();
        requestParamLogin.put("uid", easySP.getInt("uid") + "");
        requestParamLogin.put("wDb", localn + "");
        System.out.println("ThereLogin");
        Log.i(tag, "ThereLogin参数:" + requestParamLogin);
        RetrofitRequest.sendPostRequest("https://app.forecast-service.example/v2.0/clientPhp/FacebookUnbind.php", requestParamLogin, UserLoginResult.class, new RetrofitRequest.ResultHandler<UserLoginResult>(this) {
            @Override
            public void onResult(UserLoginResult result) {
                System.out.println("Platform" + result.getData());
                if (result.getStatus_code() == 9000) {
                    EasySP.init(mContext).putString("FacebookId", "");
                    //解绑成功
                    finish();
                }
            }

            @Override
            public void onAfterFailure() {
            }

            @Override
            public void onBeforeResult() {
            }
        });
    }


    /**
     * Saves the profile to the server, then injects the key event. sendKeyDownUpSync cannot run on
     * the main thread, so a new thread sends it and then acts like a real back press.
     */
    public void actionKey(final int keyCode) {
        UpdateUserInfo();
        new Thread() {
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

    /**
     * 修改用户名弹出框
     */
    private void UsernameDialog() {
        // The entered nickname updates the label and the local store at once; the server gets it
        // on the next UpdateUserInfo.
        EditTextDialog dialog = new EditTextDialog(
                this,
                R.style.DialogTheme,
                new EditTextDialog.EditTextDialogListener() {
                    @Override
                    public void back(String bundle) {
                        edit_username.setText(bundle);
                        easySP.putString("nickname", bundle);

                    }
                });
        dialog.show();
    }

    /**
     * 修改性别弹出框
     */
    private void genderChoiceDialog() {
        ChooseGenderDialog dialog = new ChooseGenderDialog(
                this,
                R.style.DialogTheme,
                new ChooseGenderDialog.ChooseGenderDialogListener() {
                    @Override
                    public void back(Integer bundle) {
                        // Same mapping as onCreate: 0 shows women, anything else shows men, and
                        // the value is stored for the next UpdateUserInfo.
                        if (bundle == 0) {
                            setgender.setText(getResources().getString(R.string.women));
                        } else {
                            setgender.setText(getResources().getString(R.string.men));
                        }
                        easySP.putInt("sex", bundle);
                    }
                });
        dialog.show();
    }

    /**
     * 修改头像弹出框
     */

    private void showSingleChoiceDialog() {
        ChooseDialog dialog = new ChooseDialog(
                this,
                R.style.DialogTheme,
                new ChooseDialog.ChooseDialogListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.camera:
                                /**
                                 * 调用照相机
                                 */
                                avatar.setImageDrawable(null);
                                // 请求权限
                                requestPermission();
                                break;
                            case R.id.photo:
                                /**
                                 * 调用系统资源
                                 */
                                avatar.setImageDrawable(null);
                                // Clearing the drawable first means that if the user cancels,
                                // onResume finds no drawable and reloads the stored avatar.
                                Crop.pickImage(UserInfoActivity.this);
                                break;

                        }
                    }
                });
        dialog.show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        System.out.println("$$$$$" + Crop.REQUEST_PICK + "requestCode" + requestCode + "resultCode" + resultCode);
        // Pick and capture both lead to beginCrop. A gallery pick carries the image URI in the
        // result intent; a capture does not, because EXTRA_OUTPUT was set, so the file created in
        // cropFromCamera is used instead.
        if ((requestCode == Crop.REQUEST_PICK || requestCode == TAKE_PICTURE) && resultCode == RESULT_OK) {
            if (result != null && requestCode == Crop.REQUEST_PICK) {
                // 如果是直接从相册获取
                beginCrop(result.getData(), 200, 200);
            } else {
                // 如果是用相机拍摄
                beginCrop(Uri.fromFile(imageFile), 200, 200);
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            System.out.println("$$$$$" + "-1UCrop" + "REQUEST_CROP" + UCrop.REQUEST_CROP);
            final Uri resultUri = UCrop.getOutput(result);
            handleCrop(resultCode, result);

        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Reached for any request code whose result is UCrop.RESULT_ERROR; the error message
            // is shown as a toast.
            final Throwable cropError = UCrop.getError(result);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void beginCrop(Uri source, int request_w, int request_h) {
        Random random = new Random();
        // The file name comes from the product of two values in 0..999, so it ranges from 0 to
        // 998001. For example 12 and 345 give "4140cropped.png" in the cache directory, which
        // keeps earlier crops from being overwritten in most cases.
        int r = (random.nextInt(1000) * random.nextInt(1000));
        Uri destination = Uri.fromFile(new File(getCacheDir(), "" + r + "cropped.png"));
        // Forces a square crop box and limits output to 200x200 pixels; the result comes back to
        // onActivityResult as UCrop.REQUEST_CROP.
        UCrop.of(source, destination)
                .withAspectRatio(1, 1)  //设置裁剪框的宽高比例
                .withMaxResultSize(200, 200)//设置结果的宽高
                .start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Shows the cropped image at once, before the upload finishes, then uploads the same
            // file.
            Uri source_uri = UCrop.getOutput(result);
            avatar.setImageURI(source_uri);
            uploadAvatar(source_uri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 请求上传头像
    private void uploadAvatar(Uri source_uri) {
        System.out.println("头像保存至easySp");
        File file = new File(source_uri.getPath());
        RetrofitRequest.fileUpload("https://app.forecast-service.example/v2.0/clientPhp/UploadUserPhoto.php", file, UploadAvatarResult.class, new RetrofitRequest.ResultHandler<UploadAvatarResult>(this) {
            @Override
            public void onResult(UploadAvatarResult result) {
                // On status 9000 the server's photo value replaces the stored avatar. That value
                // may be a relative path, which onCreate and onResume prefix with the server
                // address. Failures keep the old stored value, although the new image is already
                // displayed.
                if (result.getStatus_code() == 9000) {
                    //上传成功
                    System.out.println("头像保存至easySp" + result.getPhoto());
                    String head_avt = result.getPhoto();
                    EasySP.init(mContext).putString("avatar", head_avt);


                }
            }

            @Override
            public void onAfterFailure() {
            }

            @Override
            public void onBeforeResult() {

            }
        });
    }

    /**
     * Android 6.0 以后需要动态申请权限,不然无法使用相机和相册
     * 这里因为要用到文件读存权限以及相机使用权限，因此我们需要动态申请这两个权限
     * 如果申请成功我们才去调用相机
     */
    private void requestPermission() {
        // When both permissions are already held the camera opens here; otherwise it opens in
        // onPermissionsGranted after the user grants them.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            //有权限去访问相机，
            cropFromCamera();
            Toast.makeText(this, "已经申请相关权限", Toast.LENGTH_SHORT).show();
        } else {
            // Request code 1 is passed back to the callbacks but not checked, since this is the
            // only permission request.
            EasyPermissions.requestPermissions(this, "需要获取您的相册、照相使用权限", 1, permissions);
        }
    }

    /**
     * 把通过 EasyPermissions 方式申请的方式的结果 代理到 EasyPermissions 类中
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the platform result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * 获取权限成功的回调
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A denial leaves the avatar cleared until onResume reloads it.
        cropFromCamera();//调用相机
    }

    /**
     * 获取权限失败的回调
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }


    /**
     * 调用相机
     */
    private void cropFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp prefix plus createTempFile's own unique suffix gives each capture its own
        // file.
        String imageFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            // imageFile must be set before the camera starts, because onActivityResult reads it to
            // find the capture.
            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // fails.
        Uri imageUri = FileProvider.getUriForFile(this, "com.ixsadex.weathernow.fileprovider", imageFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The camera writes the full-size photo to this content URI instead of returning a
        // thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * 返回界面时刷新手机号，头像为空时重新加载头像
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a phone value stored while another screen was in
        // front shows here.
        if (easySP.getString("phone").equals("0")) {
            edit_mobile.setText(R.string.un_mobile);
        } else {
            edit_mobile.setText(easySP.getString("phone"));
        }
        // Reloads only when the image was cleared, such as a cancelled pick or capture, so a
        // freshly cropped avatar is not replaced by the stored one.
        if( avatar.getDrawable()==null) {
            if (!easySP.getString("avatar").equals("")) {
                System.out.println("$$$$$" + easySP.getString("avatar"));
                if (!easySP.getString("avatar").substring(0, 4).equals("http")) {
                    uri = Uri.parse(RetrofitRequest.server("https://app.forecast-service.example/" + easySP.getString("avatar")));
                } else {
                    uri = Uri.parse(easySP.getString("avatar"));
                }
                avatar.setImageURI(uri);
            } else {
                avatar.setImageResource(R.drawable.avatar);
            }

        }
    }
}
