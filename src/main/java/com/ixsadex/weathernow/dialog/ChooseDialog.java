/*
 * Dialog offering two choices, camera and photo. Any tap cancels the dialog and passes the tapped
 * view to the listener, which tells the choices apart by view id.
 */
package com.ixsadex.weathernow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixsadex.weathernow.R;

public class ChooseDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ChooseDialogListener listener;

    public interface ChooseDialogListener {
        void onClick(View view);
    }

    public ChooseDialog(Context context, int themeResId, ChooseDialogListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    private RelativeLayout camera, photo;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);

        camera = (RelativeLayout) findViewById(R.id.camera);
        photo = (RelativeLayout) findViewById(R.id.photo);

        camera.setOnClickListener(this);
        photo.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // cancel runs before the callback, so the listener can open another screen without this
        // dialog still showing.
        cancel();
        listener.onClick(view);
    }
}
