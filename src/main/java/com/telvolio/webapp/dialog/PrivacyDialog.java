/*
 * Builds a non-cancelable consent dialog from caller-supplied strings and listeners, all captured
 * in the constructor and bound to views in onCreate. Each of the four text views forwards its
 * click to the matching listener. Refuse and accept also close the dialog, and accept stores the
 * consent preference when no listener was given.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.utils.PrefsUtils;

/**
 * The privacy statement: title, text, links to the two clauses, refuse and accept.
 * It cannot be dismissed without an answer. Accepting closes it; with no accept listener it also
 * remembers the acceptance (pref isAllow = "1") so it is not shown again.
 */
public class PrivacyDialog extends Dialog {

    /**
     * Final and read only in onCreate, so showing different text needs a new dialog.
     */
    private final String title, content, clauseLeft, clauseRight, refuseText, sureText;
    private final View.OnClickListener onClauseLeft, onClauseRight, onRefuse, onSure;

    public PrivacyDialog(Context context, String title, String content, String clauseLeft, String clauseRight,
                         String clauseUrlLeft, String clauseUrlRight, String refuseText, String sureText,
                         View.OnClickListener onClauseLeft, View.OnClickListener onClauseRight,
                         View.OnClickListener onRefuse, View.OnClickListener onSure) {
        super(context);
        this.title = title;
        this.content = content;
        this.clauseLeft = clauseLeft;
        this.clauseRight = clauseRight;
        this.refuseText = refuseText;
        this.sureText = sureText;
        this.onClauseLeft = onClauseLeft;
        this.onClauseRight = onClauseRight;
        this.onRefuse = onRefuse;
        this.onSure = onSure;
        // With cancel disabled, the back key and outside touches do nothing, so refuse or accept
        // is the only way out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        ((TextView) findViewById(R.id.privacy_title)).setText(title);
        TextView contentView = (TextView) findViewById(R.id.privacy_content);
        contentView.setText(content);
        // Lets a long statement scroll inside its own text view instead of growing the dialog.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        bind(R.id.privacy_clause_left, clauseLeft, onClauseLeft);
        bind(R.id.privacy_clause_right, clauseRight, onClauseRight);
        TextView refuse = (TextView) findViewById(R.id.privacy_refuse);
        refuse.setText(refuseText);
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the refuse listener runs, so the listener finds
                // it already closed.
                dismiss();
                if (onRefuse != null) {
                    onRefuse.onClick(v);
                }
            }
        });
        TextView sure = (TextView) findViewById(R.id.privacy_sure);
        sure.setText(sureText);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the order is reversed: the accept listener, or the preference write, runs
                // first and the dialog closes afterwards.
                if (onSure != null) {
                    onSure.onClick(v);
                } else {
                    PrefsUtils.put(getContext(), "isAllow", "1");
                }
                dismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 85 percent of the screen, so 1080 px gives 918 px; the height attribute is
            // left as it was.
            lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setAttributes(lp);
        }
    }

    /**
     * A null listener still gets a click handler that does nothing, so the clause views are always
     * clickable.
     */
    private void bind(int id, String text, final View.OnClickListener listener) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
