/*
 * Downloads one or more URLs to external storage in the background, shows progress in a
 * notification and reports each outcome to the web page through EventBus. onStartCommand picks the
 * save directory from the type extra and calls downloadToPath or downloadToDefaultDir. Each of
 * those works out the file name on a short-lived thread and then calls enqueueTask. enqueueTask
 * runs a DownloadTask on a single-thread executor, so downloads go one at a time in queue order.
 * Each task posts start, progress and completion messages to the main-thread handler and ends with
 * sendResult. activeTasks counts started downloads; when it falls to zero the executor is shut
 * down, and the next enqueueTask rebuilds it.
 */
package com.telvolio.webapp.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.CacheDirUtils;
import com.telvolio.webapp.utils.ImageUtils;
import com.telvolio.webapp.utils.NotificationHelper;
import com.telvolio.webapp.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件下载<br>
 * 类型定义：（根据下载类型确定下载路径）<br>
 * 1--下载到传入的路径，路径为空时下载到外部存储/包名目录下<br>
 * 2--下载到外部存储下的指定目录<br>
 */
public class DownloadFileExcutorService extends Service {


    public DownloadFileExcutorService() {
    }

    /**
     * Only start requests are supported; binding throws, so clients must use startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification icon comes from the drawable named by the config value x1, and a result
        // of 0 or less falls back to the launcher icon.
        AppConfig appConfig = AppConfig.getInstance(this);
        int icon = ResourceUtils.getDrawableId(this, appConfig.x1);
        if (icon > 0) {
            iconRes = icon;
        } else {
            iconRes = R.mipmap.ic_launcher;
        }
        // taskCount is still 0 when the helper is created, since no task has been queued yet.
        notifier = new NotificationHelper(this, taskCount);
        // One worker thread means queued downloads run strictly one after another.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running download and drops the tasks still waiting in the
        // queue.
        executor.shutdownNow();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Type 1 saves to the path extra, or to external storage plus the package name when that
        // extra is empty; type 2 saves to a directory under the external storage root. select is
        // the index of the one URL whose File is attached to its result event, and callback is
        // passed back unchanged with every result.
        Bundle bundle = intent.getExtras();
        int type = bundle.getInt("type");
        int select = bundle.getInt("select");
        String callback = bundle.getString("callback");
        switch (type) {
            case 1:
                ArrayList<String> urls = bundle.getStringArrayList("urls");
                String path = bundle.getString("path");
                // i counts the URLs, so the entry at index select is the only one with withFile
                // true; for example, select 1 over three URLs marks only the second.
                int i = 0;
                for (String url : urls) {
                    if (TextUtils.isEmpty(path)) {
                        downloadToDefaultDir(url, i == select, callback);
                    } else {
                        downloadToPath(url, path, i == select, callback);
                    }
                    // The count is raised here on the calling thread, DownloadTask lowers it in
                    // its finally block, and reaching zero shuts the executor down.
                    activeTasks.addAndGet(1);
                    i++;
                }
                break;
            case 2:
                ArrayList<String> re_url = bundle.getStringArrayList("urls");
                String re_path = bundle.getString("path");
                // re_path is appended to the storage root, so an empty value gives exactly the
                // root plus a separator, which downloadToPath treats as the media-redirect case.
                String base = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + re_path;
                // A path that canonicalizes outside external storage, such as one that climbs out
                // with .., drops the whole request: no download starts and no result is sent.
                if (!isInside(Environment.getExternalStorageDirectory(), new File(base))) {
                    break;
                }
                int re_i = 0;
                for (String url : re_url) {
                    downloadToPath(url, base, re_i == select, callback);
                    activeTasks.addAndGet(1);
                    re_i++;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Incremented under the service lock for every queued task and passed to DownloadTask as its
     * index.
     */
    private int taskCount;

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The separator is
     * added to the prefix so that a sibling such as /a/bc is not taken as inside /a/b. Any
     * IOException yields false, which makes callers reject the path.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized on the service, like the shutdown check in DownloadTask's finally block, so the
     * executor cannot be shut down between the isShutdown check and execute.
     */
    private synchronized void enqueueTask(String url, String saveDir, String fileName, boolean withFile, String callback) {
        taskCount++;
        DownloadTask task = new DownloadTask(url, saveDir, fileName, taskCount, withFile);
        task.callback = callback;
        // A batch that ran to completion shut the executor down, so a fresh one is made instead of
        // letting execute reject the task.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    /**
     * 下载到指定目录
     *
     * @param url
     * @param subdir 保存目录
     */
    private void downloadToPath(final String url, final String subdir, final boolean withFile, final String callback) {
        // The file name is worked out off the main thread before queuing; the download itself
        // still waits its turn on the executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = AppUtils.getFileName(url);
                if (TextUtils.isEmpty(fileName)) {
                    // A URL without a usable file name gets the current time in milliseconds as
                    // its name, with no extension.
                    fileName = String.valueOf(System.currentTimeMillis());
                }
                String saveDir = subdir;
                // Media files are sent to the cache directory only when the target is the bare
                // storage root.
                if (subdir.equals(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator)) {
                    //媒体文件
                    if (AppUtils.isMediaFile(fileName)) {
                        saveDir = CacheDirUtils.getCacheDir().getAbsolutePath();
                    }
                }
                enqueueTask(url, saveDir, fileName, withFile, callback);
            }
        }).start();
    }

    /**
     * 下载到默认目录（外部存储/包名）
     *
     * @param url
     * @param withFile
     */
    private void downloadToDefaultDir(final String url, final boolean withFile, final String callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = AppUtils.getFileName(url);
                if (TextUtils.isEmpty(fileName)) {
                    fileName = String.valueOf(System.currentTimeMillis());
                }
                // The default directory is the external storage root plus the package name; for
                // media files the cache directory replaces it.
                String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName();
                //媒体文件
                if (AppUtils.isMediaFile(fileName)) {
                    saveDir = CacheDirUtils.getCacheDir().getAbsolutePath();
                }
                enqueueTask(url, saveDir, fileName, withFile, callback);
            }
        }).start();
    }

    /**
     * One queued download: it streams the URL to saveDir/fileName, drives the notification through
     * the handler and reports success or failure through sendResult.
     */
    class DownloadTask implements Runnable {

        String url;
        String saveDir;
        String fileName;
        boolean withFile;
        String callback;

        public DownloadTask(String url, String path, String fileName, int index, boolean withFile) {
            this.url = url;
            this.saveDir = path;
            this.fileName = fileName;
            this.withFile = withFile;
        }

        @Override
        public void run() {

            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            // Stays empty on every failure path, so failure results carry an empty message.
            String savedPath = "";
            int length;
            int progress = 0, lastPercent=0;
            try {
                URL url_ = new URL(url);
                conn = (HttpURLConnection) url_.openConnection();
                conn.setRequestMethod("GET");
                // Connecting may take up to 10 s and each read up to 5 s; a timeout raises an
                // IOException and takes the failure path.
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(5 * 1000);
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    // The content length in bytes is the denominator for the percentage below.
                    int total = conn.getContentLength();
                    File dir_file = new File(saveDir);
                    if (!dir_file.exists()) {
                        dir_file.mkdirs();
                    }
                    File saveFile = new File(dir_file, fileName);
                    // A fileName containing separators or .. that would leave saveDir is refused,
                    // and the IOException takes the failure path below.
                    if (!isInside(dir_file, saveFile)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    outputStream = new FileOutputStream(saveFile);
                    byte[] buffer = new byte[10 * 1024];

                    //发送Notification消息,进度，文件保存路径

                    Message message_ = handler.obtainMessage();
                    message_.arg1 = 0;
                    message_.obj = "正在下载-" + fileName + "," + dir_file;
                    handler.sendMessage(message_);

                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                        progress += length;
                        // For example, a total of 2048 and progress of 1024 gives 50. A message
                        // goes out only when the whole percent grows or is 100, which keeps
                        // notification updates to about a hundred.
                        int percent = (int) (((float) progress / total) * 100);
                        if (percent > lastPercent || percent == 100) {
                            lastPercent = percent;
                            Message message = handler.obtainMessage(0, 1, lastPercent);
                            handler.sendMessage(message);
                        }

                    }
                    outputStream.flush();
                    savedPath = saveFile.getAbsolutePath();
                    message_ = handler.obtainMessage();
                    message_.arg1 = 2;
                    message_.obj = savedPath;
                    try {
                        // The completion message goes out 400 ms after the copy ends, behind the
                        // progress messages already queued.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(message_);
                    //传输文件
                    sendResult(1, savedPath, withFile, saveFile, callback);

                } else {
                    // the server refused (404, 500...): the page still gets its answer
                    sendResult(0, savedPath, false, null, callback);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                sendResult(0, savedPath, false, null, callback);
            } catch (IOException e) {
                e.printStackTrace();
                // Every message in this class uses what 0, so this drops any start or progress
                // updates still queued.
                handler.removeMessages(0);
                Message message_ = handler.obtainMessage();
                // arg1 stays 0, so the handler runs its start case; with no obj, it shows the
                // start toast and stops there.
                message_.arg2 = 2;
                handler.sendMessage(message_);
                sendResult(0, savedPath, false, null, callback);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs for every outcome. The last task to finish shuts the executor down, and it
                // checks under the same service lock that enqueueTask holds.
                activeTasks.addAndGet(-1);
                synchronized (DownloadFileExcutorService.this) {
                    if (activeTasks.get() <= 0) {
                        executor.shutdown();
                    }
                }
            }

        }
    }

    /**
     * code is 1 on success and 0 on failure; msg is the saved absolute path or empty. The map
     * always carries the callback and carries the file only when withFile is set and a file
     * exists.
     */
    private void sendResult(int code, String msg, boolean withFile, File file, String callback) {
        EventBusMessage message = new EventBusMessage();
        message.event = "js_download";
        message.value = code;
        String resmsg="";
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        if (!TextUtils.isEmpty(msg)) {
            // the path under external storage; a media file saved in the cache dir keeps its full path
            resmsg = msg.startsWith(root) ? msg.substring(root.length()) : msg;
        }
        Map map = new HashMap<>();
        map.put("callback", callback);
        //文件流传输
        if (withFile && file != null) {
            map.put("file", file);
        }
        message.setMapData(map);
        message.setObject(resmsg);
        EventBus.getDefault().post(message);

    }

    private ExecutorService executor;
    AtomicInteger activeTasks = new AtomicInteger();
    int iconRes;
    private NotificationHelper notifier;
    /**
     * Taken once per service instance, so every notification's PendingIntent shares this request
     * code, and FLAG_UPDATE_CURRENT lets the newest intent replace the last.
     */
    private int requestCode=(int)SystemClock.uptimeMillis();

    /**
     * Built with the no-argument constructor during service construction, so it runs on the main
     * thread's Looper; all toast and notification work happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    Toast.makeText(DownloadFileExcutorService.this, "开始下载，请在通知栏查看进度", Toast.LENGTH_LONG).show();
                    int notifyId = msg.arg2;
                    String text = (String) msg.obj;
                    if(TextUtils.isEmpty(text)){
                        break;
                    }
                    // data[0] is the file name and data[1] the directory, taken from the start
                    // text built in DownloadTask.
                    String[] data=text.split(",");
                    String filename=data[0];
                    String name=null;
                    // Names over 40 characters are cut to their first 30, followed by five dots
                    // and the extension from the last dot; for example, a 50-character name ending
                    // in .mp4 becomes 30 characters, five dots and .mp4.
                    if(filename.length()>40){
                        int endIndex=filename.lastIndexOf(".");
                        String extension=endIndex<0?"":filename.substring(endIndex);
                        name=filename.substring(0,30)+"....."+extension;
                    }
                    else{
                        name=filename;
                    }
                    // Tapping the notification opens a content picker aimed at the download
                    // directory.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(Uri.parse(data[1]),"*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notifier.showNotification(pendingIntent,iconRes,"您有一条新通知",name,"正在下载中",false,false,false,notifyId);
                    break;
                case 1:
                    int percent = msg.arg2;
                    // Progress is measured against a maximum of 100, so arg2 is the percent
                    // directly.
                    notifier.updateProgress(100, percent, false);
                    break;
                case 2:
                    notifier.showComplete("下载完成");
                    String path = (String) msg.obj;
                    if (AppUtils.isMediaFile(path)) {
                        File file = new File(path);
                        ImageUtils.scanFile(DownloadFileExcutorService.this, file);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
