/*
 * Shows a two-choice dialog for picking a gender and reports the choice through
 * ChooseGenderDialogListener.back, then closes itself. The constructor stores the listener.
 * onCreate inflates the layout, finds both rows and calls initListener, so clicks respond only
 * once the dialog has been created.
 */
package com.ixsadex.weathernow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixsadex.weathernow.R;

//选择性别
public class ChooseGenderDialog extends Dialog {
    public interface ChooseGenderDialogListener {
        //选择性别后回调，1 为男，0 为女
        public void back(Integer s);
    }
    private Context context;
    private ChooseGenderDialogListener listener;
    private RelativeLayout men;
    private RelativeLayout women;

    public ChooseGenderDialog(Context context, int themeResId, ChooseGenderDialogListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_choosegender);
        // Both rows must exist in dialog_choosegender, because initListener calls
        // setOnClickListener on them without a null check.
        men = (RelativeLayout) findViewById(R.id.men);
        women = (RelativeLayout) findViewById(R.id.women);
        initListener();
    }

    private void initListener() {
        men.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row reports 1 and the other reports 0, and in both cases the caller gets
                // the value before the dialog is dismissed.
                listener.back(1);
                ChooseGenderDialog.this.dismiss();
            }
        });
        women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.back(0);
                ChooseGenderDialog.this.dismiss();
            }
        });
    }
}
