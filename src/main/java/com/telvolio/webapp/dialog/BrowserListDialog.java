/*
 * Lists the installed browsers by label and opens the URL given by setUrl() in the one the user
 * taps. setUrl() must be called before the dialog is shown. The names array and the browsers list
 * share indexes, so the tapped position picks the matching browser's activity directly.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.telvolio.webapp.utils.AppUtils;

import java.util.List;

/**
 * 选择用哪个浏览器打开页面
 */
public class BrowserListDialog extends DialogFragment {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> browsers = AppUtils.getBrowserList(getActivity());
        // names[i] is the label of browsers.get(i); the click handler relies on this index match.
        String[] names = new String[browsers.size()];
        for (int i = 0; i < browsers.size(); i++) {
            names[i] = browsers.get(i).loadLabel(pm).toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择浏览器");
        // With no browsers there are no rows, only the message and the cancel button.
        if (names.length == 0) {
            builder.setMessage("您的手机没有安装浏览器");
        } else {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null or empty URL makes the tap do nothing except close the list.
                    if (TextUtils.isEmpty(url))
                        return;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Setting the explicit class makes the chosen browser open the URL, with no
                    // system chooser.
                    intent.setClassName(browsers.get(which).activityInfo.packageName, browsers.get(which).activityInfo.name);
                    // If the chosen browser cannot start the intent, the exception is caught and a
                    // toast is shown, so the dialog does not crash the app.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), "无法打开浏览器");
                    }
                }
            });
        }
        builder.setNegativeButton("取消", null);
        return builder.create();
    }
}
