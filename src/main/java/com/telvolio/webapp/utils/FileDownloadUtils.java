/*
 * Downloads or copies files on a shared thread pool and hands results back on the main thread.
 * Every public entry point funnels into save, which accepts an http(s) URL, a base64 data URL or a
 * local path. For network and data sources it writes a .tmp file, renames it into place and
 * returns null on any failure. answer and downloadAll post the callbacks through MainHandler, with
 * "" meaning failure; the splash-ad variant records the saved path in preferences instead.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载文件；回调在主线程执行
 */
public class FileDownloadUtils {

    /**
     * The cached pool creates threads as needed and reuses idle ones, so several downloads can run
     * at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * onDownloaded serves the single-file methods and onDownPath serves downloadAll; both are
     * called on the main thread.
     */
    public interface DownloadCallback {
        void onDownPath(List<String> paths);

        void onDownloaded(String path);
    }

    /**
     * 保存图片到相册目录，回调保存路径（失败为 ""）
     */
    public static void downloadFile(Context context, final String url, final DownloadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String name = AppUtils.getFileName(url);
                // A URL whose file name has no extension becomes IMG_<millis>.jpg. Otherwise a
                // millisecond prefix stops repeated saves of one name from replacing each other,
                // so a.png becomes <millis>_a.png.
                if (TextUtils.isEmpty(AppUtils.getFileExtension(name))) {
                    name = "IMG_" + System.currentTimeMillis() + ".jpg";
                } else {
                    name = System.currentTimeMillis() + "_" + name;
                }
                File file = save(url, CacheDirUtils.getPictureDir(), name, true);
                answer(callback, file);
            }
        });
    }

    /**
     * 下载开屏广告图片到 dir/name，成功后记下偏好 advName = 文件绝对路径
     */
    public static void downloadFile(Context context, final String url, final String name, final String dir) {
        // The application context is captured so the queued task does not keep an Activity
        // reachable until it finishes.
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = save(url, new File(dir), name, true);
                // The preference is written only on success, so a failed download leaves any
                // earlier advName value in place.
                if (file != null) {
                    PrefsUtils.put(appContext, "advName", file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * 下载一个文件到 dir/name（overwrite 为 false 时已存在的文件直接使用），回调路径（失败为 ""）
     */
    public static void download(final boolean overwrite, final String url, final String dir, final String name,
                                final DownloadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // targetDir falls back to the cache directory when dir is empty.
                File file = save(url, targetDir(dir), name, overwrite);
                answer(callback, file);
            }
        });
    }

    /**
     * 依次下载多个文件到 dir，回调成功的路径
     */
    public static void downloadAll(final String[] urls, final String dir, final DownloadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<>();
                for (int i = 0; i < urls.length; i++) {
                    String name = AppUtils.getFileName(urls[i]);
                    if (TextUtils.isEmpty(AppUtils.getFileExtension(name))) {
                        // URLs without an extension all become file.png. The time and index
                        // prefix, as in <millis>_2_file.png, keeps these names distinct.
                        name = "file.png";
                    }
                    File file = save(urls[i], targetDir(dir), System.currentTimeMillis() + "_" + i + "_" + name, true);
                    // Failed items are skipped, so the list can be shorter than urls and positions
                    // no longer line up with the input.
                    if (file != null) {
                        paths.add(file.getAbsolutePath());
                    }
                }
                // The callback fires once after every item has been tried, with an empty list if
                // all of them failed.
                MainHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownPath(paths);
                    }
                });
            }
        });
    }

    private static void answer(final DownloadCallback callback, File file) {
        // A null from save becomes "", the failure value callbacks receive.
        final String path = file == null ? "" : file.getAbsolutePath();
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloaded(path);
            }
        });
    }

    private static File targetDir(String dir) {
        return TextUtils.isEmpty(dir) ? CacheDirUtils.getCacheDir() : new File(dir);
    }

    /**
     * 来源可以是 http(s) 地址、data:...;base64, 文本或本地文件路径
     */
    private static File save(String source, File dir, String name, boolean overwrite) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        if (!source.startsWith("http") && !source.startsWith("data:")) {
            File local = new File(source.startsWith("file://") ? source.substring(7) : source);
            return local.isFile() ? local : null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Only the last segment of name is kept, so separators in name never create subfolders
        // under dir.
        File file = new File(dir, new File(name).getName());
        // When overwrite is false, an existing target is returned without any network call, which
        // lets download reuse an earlier copy.
        if (file.exists() && !overwrite) {
            return file;
        }
        // Data goes to <name>.tmp first, so a partial download never appears under the final name.
        File tempFile = new File(dir, file.getName() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection conn = null;
        try {
            if (source.startsWith("data:")) {
                in = new java.io.ByteArrayInputStream(
                        Base64.decode(source.substring(source.indexOf(",") + 1), Base64.DEFAULT));
            } else {
                conn = (HttpURLConnection) new URL(source).openConnection();
                // Allows 15 s to connect and 30 s per read; a timeout throws and takes the catch
                // path.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Any status other than 200 returns null before a temp file is created.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = conn.getInputStream();
            }
            out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Closing here flushes every byte before the rename. out is then set to null so
            // finally does not close it a second time.
            out.close();
            out = null;
            // The old target is deleted first because File.renameTo can fail when the destination
            // already exists.
            if (file.exists()) {
                file.delete();
            }
            return tempFile.renameTo(file) ? file : null;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written temp file after any failure in reading, writing or
            // connecting.
            tempFile.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
