/*
 * Builds a fresh dialog whose only content is a ProgressBar; getInstance never reuses one, so each
 * caller dismisses the one it got, and back can dismiss it too.
 */
package com.ixsadex.weathernow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A cancelable dialog with a spinner, one per call, shown while a sign-in runs.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(true);
    }

    public static LoadingDialog getInstance(Context context) {
        return new LoadingDialog(context);
    }
}
