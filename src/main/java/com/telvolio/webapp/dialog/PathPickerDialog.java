/*
 * Lets the user browse folders from the external storage root and return the folder shown when
 * "选择此目录" is pressed. Each tap on a row opens a new dialog for that folder, and current keeps the
 * position between show() calls. The listener therefore receives the path of the last folder
 * shown, and a later show() on the same object starts there again.
 */
package com.telvolio.webapp.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择下载保存目录：从外部存储根目录逐级进入，确定后返回当前目录
 */
public class PathPickerDialog {

    public interface OnPickListener {
        void onPickEvent(String dirPath);
    }

    private final Activity activity;
    private final OnPickListener listener;
    private final File root;
    private File current;

    public PathPickerDialog(Activity activity, OnPickListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.root = Environment.getExternalStorageDirectory();
        this.current = root;
    }

    public void show() {
        // Avoids building a dialog for an Activity that is finishing, whose window can no longer
        // show it.
        if (activity.isFinishing())
            return;
        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // ".." appears only below the root, so browsing never goes above the external storage
        // root; its row is the first entry in both lists, keeping indexes matched.
        if (!current.equals(root) && current.getParentFile() != null) {
            entries.add(current.getParentFile());
            names.add("..");
        }
        // listFiles() returns null when the folder cannot be read, and then only ".." is listed.
        File[] dirs = current.listFiles();
        if (dirs != null) {
            // Sorts by path name, which on Android compares case-sensitively, so "Zed" comes
            // before "abc"; plain files and hidden folders are left out.
            Arrays.sort(dirs);
            for (File dir : dirs) {
                if (dir.isDirectory() && !dir.isHidden()) {
                    entries.add(dir);
                    names.add(dir.getName());
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(current.getAbsolutePath());
        builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item tap closes this dialog, and the recursive show() opens a new one for
                // the chosen folder.
                current = entries.get(which);
                show();
            }
        });
        builder.setPositiveButton("选择此目录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the folder currently shown, which can be the root if the user never
                // moved.
                listener.onPickEvent(current.getAbsolutePath());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
