/*
 * Dialog offering a subscription. The close icon reports back(true) to the listener and dismisses.
 * The buy text starts a billing request for a stored user and otherwise starts the login flow. The
 * uid is read from EasySP at each tap, so logging in while the dialog is open takes effect on the
 * next tap.
 */
package com.ixsadex.weathernow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.util.EasySP;
import com.ixsadex.weathernow.util.GooglePlayBillingUtils;
import com.ixsadex.weathernow.util.StartLogin;

public class BuyButlerDialog extends Dialog {
    private Context context;
    private BuyButlerDialogListener listener;
    ImageView close;
    TextView go_bug;
    String lang;
    GooglePlayBillingUtils mPlayBilling;

    public interface BuyButlerDialogListener {
        void back(Boolean bl);
    }

    public BuyButlerDialog(Context context, int themeResId, GooglePlayBillingUtils mPlayBilling, String lang, BuyButlerDialogListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.lang = lang;
        this.mPlayBilling = mPlayBilling;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_butler);
        // Replaces the billing helper given to the constructor; the context must be an Activity or
        // this cast throws.
        mPlayBilling = new GooglePlayBillingUtils(context, (Activity) context);
        go_bug = (TextView) findViewById(R.id.go_bug);
        close = (ImageView) findViewById(R.id.close);
        initListener();
    }

    private void initListener() {
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.back(true);
                dismiss();
            }
        });
        go_bug.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EasySP easySP = EasySP.init(context);
                // uid 0 means no stored user; the dialog then stays open so the user can buy after
                // logging in.
                if (easySP.getInt("uid") != 0) {
                    dismiss();
                    // The dialog is dismissed first, then the subscription product "g_001" of type
                    // "subs" is requested.
                    mPlayBilling.getGooglePlayBillingSku("g_001", "subs");
                } else {
                    new StartLogin(lang, context);
                }
            }
        });
    }
}
