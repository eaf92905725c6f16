package com.bridezo.apps.android.cosplanner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner for dialogs. onDetachedFromWindow is public so a dialog can call it in onPause and close
 * an open popup before the dialog's window goes away.
 */
public class DialogSpinner extends Spinner {

    public DialogSpinner(Context context) {
        super(context);
    }

    public DialogSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
