/*
 * Collects a non-empty name from the user and hands the typed text to EditTextDialogListener.back,
 * with the stored nickname shown as the hint. onCreate inflates the layout, looks up the two
 * buttons, the input and the error label, then wires the buttons in initListener. Confirm either
 * shows an error and keeps the dialog open, or reports the text and closes. Cancel closes without
 * any callback.
 */
package com.ixsadex.weathernow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.util.EasySP;

public class EditTextDialog extends Dialog {
    public interface EditTextDialogListener {
        //点击确定按钮事件
        public void back(String s);
    }
    private Context context;
    private EditTextDialogListener listener;
    private RelativeLayout sure;
    private RelativeLayout unsure;
    private EditText usernameText;
    private TextView error;

    public EditTextDialog(Context context, int themeResId, EditTextDialogListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_edit_text);
        sure = (RelativeLayout) findViewById(R.id.sure);
        unsure = (RelativeLayout) findViewById(R.id.unsure);
        usernameText = (EditText) findViewById(R.id.username);
        error = (TextView) findViewById(R.id.error);
        // Only the hint shows the stored nickname, so leaving the field untouched still gives
        // empty text and takes the error path.
        usernameText.setHint(EasySP.init(context).getString("nickname"));
        initListener();
    }

    private void initListener() {
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s = usernameText.getText().toString();
                // The text is not trimmed, so "  " is passed on as a value while "" shows the
                // error.
                if (s.equals("")) {
                    error.setText(getWindow().getContext().getResources().getString(R.string.empty_error));
                } else {
                    listener.back(s);
                    EditTextDialog.this.dismiss();
                }

            }
        });
        unsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextDialog.this.dismiss();
            }
        });
    }
}
