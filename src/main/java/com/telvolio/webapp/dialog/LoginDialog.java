/*
 * A titleless busy dialog with a transparent background. Tapping outside does not close it, but
 * the back key still can, since cancelable keeps its default.
 */
package com.telvolio.webapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.telvolio.kwsusnv.R;

/**
 * A busy indicator shown while a one-tap login runs; the login result dismisses it.
 */
public class LoginDialog extends Dialog {

    public LoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        if (getWindow() != null) {
            // Clearing the window background leaves only the layout's own content visible, with no
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }
}
