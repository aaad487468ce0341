/*
 * Update prompt that shows release notes from a version JSON in the cached language. Its update
 * button opens the app's store listing and falls back to a direct download. When the update is not
 * forced, a close icon is shown that reports back(true) and dismisses.
 */
package com.ixsadex.weathernow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.R;

import me.shenfan.updateapp.UpdateService;

public class CheckUpdateDialog extends Dialog {

    private Context context;
    private CheckUpdateDialogListener listener;

    public CheckUpdateDialog(Context context, int themeResId, boolean isforce,JSONObject version ,CheckUpdateDialogListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.isforce = isforce;
        this.version=version;
    }

    ACache mCache;
    Button update;
    ImageView close;
    TextView  update_content;
    LinearLayout update_img;

    private boolean isforce;
    private JSONObject version;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_update);
        close = (ImageView)findViewById(R.id.close);
        update = (Button)findViewById(R.id.update);
        update_content = (TextView)findViewById(R.id.update_content);
        update_img=findViewById(R.id.update_img);
        // When isforce is true this is skipped, so the close icon keeps the visibility set in its
        // layout.
        if (!isforce){
            close.setVisibility(View.VISIBLE);
        }
        ACache mCache=ACache.get(App.getContext());
        // The "lang" cache entry must exist, since a null would throw on equals. "chn" and "vnm"
        // each pick their own note key, button text and image; any other value uses content_eng.
        String lang=mCache.getAsString("lang");
        if (lang.equals("chn")){
            update_content.setText(version.getString("content_chn"));
            update.setText("立即更新");
            update_img.setBackgroundResource(R.drawable.update_chn);
        }else if (lang.equals("vnm")){
            update_content.setText(version.getString("content_vnm"));
            update.setText("Cập nhật ngay");
            update_img.setBackgroundResource(R.drawable.update_vnm);
        }else {
            update_content.setText(version.getString("content_eng"));
            update.setText("UPDATE NOW");
            update_img.setBackgroundResource(R.drawable.update_vnm);
        }
        initListener();
    }

    
    
    private void initListener() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(true);
                dismiss();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
          try{
              // Opens the listing by package id and restricts the intent to the store app's
              // package, so no other handler is picked.
              Uri uri = Uri.parse("market://details?id=com.ixsadex.weathernow");
              Intent intent = new Intent(Intent.ACTION_VIEW,uri);
              intent.setPackage("com.android.vending");
              // NEW_TASK lets the activity start even when the context is not an Activity.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(intent);
          }catch (Exception e){
              dismiss();
              UpdateService.Builder.create("https://weathernow.example/download/weathernow.apk").build(context);

          }
            }
        });
    }

    public interface CheckUpdateDialogListener {
        void back(Boolean bl);
    }

}
