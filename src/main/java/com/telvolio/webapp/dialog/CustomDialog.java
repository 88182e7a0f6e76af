/*
 * A dialog with one message and two buttons, about 80% of the screen wide. The texts can be given
 * to the constructor or later through showMessage(). Because the views exist only after
 * onCreate(), bindTexts() is called both from onCreate() and from showMessage(): whichever runs
 * last puts the current texts on screen. refreshLayout() can be called again after a rotation to
 * resize the window.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;

/**
 * A message with a cancel and an OK button. A null cancel listener just closes the dialog;
 * the OK listener decides itself whether to close it.
 */
public class CustomDialog extends Dialog {

    private final View.OnClickListener cancelListener;
    private final View.OnClickListener okListener;
    private String message;
    private String cancelText;
    private String okText;
    private TextView messageView;
    private TextView cancelView;
    private TextView okView;

    /**
     * The button texts come from the app's alert_cancel and alert_sure string resources.
     */
    public CustomDialog(Context context, String message, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        this(context, message, context.getString(R.string.alert_cancel), context.getString(R.string.alert_sure),
                cancelListener, okListener);
    }

    /**
     * Only stores the texts and listeners; no view exists until the dialog is first shown and
     * onCreate() runs.
     */
    public CustomDialog(Context context, String message, String cancelText, String okText,
                        View.OnClickListener cancelListener, View.OnClickListener okListener) {
        super(context);
        this.message = message;
        this.cancelText = cancelText;
        this.okText = okText;
        this.cancelListener = cancelListener;
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        messageView = (TextView) findViewById(R.id.dialog_message);
        cancelView = (TextView) findViewById(R.id.dialog_cancel);
        okView = (TextView) findViewById(R.id.dialog_ok);
        // Each listener is read when the button is clicked, so a null listener means the button
        // just dismisses the dialog.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        // Binds the texts stored so far, then sets the width once the window has its content.
        bindTexts();
        refreshLayout();
    }

    private void bindTexts() {
        // messageView is null until onCreate() runs, so before the first show() the texts are only
        // stored and onCreate() binds them.
        if (messageView != null) {
            messageView.setText(message);
            cancelView.setText(cancelText);
            okView.setText(okText);
        }
    }

    /** Set the texts and show the dialog. */
    public void showMessage(String message, String cancelText, String okText) {
        this.message = message;
        this.cancelText = cancelText;
        this.okText = okText;
        bindTexts();
        // On the first call show() runs onCreate(), which binds the texts just stored.
        show();
    }

    /** Size the dialog to the screen as it is now (after a rotation too). */
    public void refreshLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: on a 1080-pixel-wide screen the width is set to 864 pixels; the height is left
        // as it is.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        window.setAttributes(lp);
    }
}
