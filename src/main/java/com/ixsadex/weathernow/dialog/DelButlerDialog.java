/*
 * Asks the user to confirm or cancel a delete and reports the answer as a Boolean through
 * DelButlerDialogListener.back. onCreate inflates the layout, finds the two text views and wires
 * them in initListener. Each click both answers and dismisses, so a shown dialog calls the
 * listener once, unless it is closed some other way, which sends no callback.
 */
package com.ixsadex.weathernow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsadex.weathernow.R;

public class DelButlerDialog extends Dialog {
    public interface DelButlerDialogListener {
        //点击确定（true）或取消（false）后回调
        public void back(Boolean s);
    }
    private Context context;
    private DelButlerDialogListener listener;
    private TextView sure;
    private TextView unsure;

    public DelButlerDialog(Context context, int themeResId, DelButlerDialogListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_delbutler_choose);
        sure = (TextView) findViewById(R.id.sure);
        unsure = (TextView) findViewById(R.id.unsure);
        initListener();
    }

    private void initListener() {
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm the dialog is dismissed first and true is reported afterwards, while
                // cancel reports false first and then dismisses.
                DelButlerDialog.this.dismiss();
                listener.back(true);
            }
        });
        unsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.back(false);
                DelButlerDialog.this.dismiss();
            }
        });
    }
}
