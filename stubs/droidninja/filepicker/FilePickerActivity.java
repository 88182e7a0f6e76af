/* Stand-in for the unserved droidninja file picker library: its picker screen. Forwards to the system picker
   (ACTION_GET_CONTENT), copies the chosen items into the cache and answers their paths as "SELECTED_PHOTOS". */
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FilePickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    /**
     * Written by setSelectedFiles but never read in this stub, so earlier choices come back
     * unmarked, whereas the library's picker shows them as already selected.
     */
    static final String EXTRA_SELECTED = "SELECTED_PHOTOS_IN";
    static final String EXTRA_IMAGES = "ENABLE_IMAGES";
    static final String EXTRA_VIDEOS = "ENABLE_VIDEOS";
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    private static final int REQUEST_SYSTEM_PICKER = 2331;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return;
        boolean images = getIntent().getBooleanExtra(EXTRA_IMAGES, true);
        boolean videos = getIntent().getBooleanExtra(EXTRA_VIDEOS, false);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (images && videos) {
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            pick.setType(videos ? "video/*" : "image/*");
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
        try {
            startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER)
            return;
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Items past the maximum are dropped silently after the system picker returns, whereas
            // the library's own screen stops further selection once the maximum is reached.
            if (paths.size() >= max)
                break;
            String path = copyToCache(uri);
            if (path != null)
                paths.add(path);
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putStringArrayListExtra(KEY_SELECTED_PHOTOS, paths);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private String copyToCache(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String name = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                name = cursor.getString(0);
            cursor.close();
        }
        if (name == null)
            name = "picked_" + System.currentTimeMillis();
        File base = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File dir = new File(base, "picked");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + name.replace('/', '_'));
        InputStream in = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
                os.write(buffer, 0, len);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
    }
}
