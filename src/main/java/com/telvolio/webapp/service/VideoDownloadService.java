/*
 * Downloads an advertising video on an IntentService worker thread and records in preferences
 * where it was saved. start builds an intent with the download action and extras, and
 * onHandleIntent accepts only that action and passes the url to downloadVideoFile. The video
 * always goes to adv_video.mp4 in GlobalState.cacheDirPath, replacing any earlier copy.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.utils.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} that downloads a video file and stores its path in preferences.
 */
public class VideoDownloadService extends IntentService {
    
    public VideoDownloadService() {
        super("VideoDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if (ACTION_DOWNLOAD_VIDEO.equals(action)) {
                final String url = intent.getStringExtra("url");
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                downloadInBackground(url, param2);
            }
        }
    }

    private static final String ACTION_DOWNLOAD_VIDEO = "com.telvolio.webapp.service.action.FOO";
    private static final String EXTRA_PARAM2 = "com.telvolio.webapp.service.extra.PARAM2";

    /**
     * The entry point for callers; each request is queued on the service's worker thread and runs
     * one at a time.
     */
    public static void start(Context context, String url, String param2) {
        Intent intent = new Intent(context, VideoDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD_VIDEO);
        intent.putExtra("url", url);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }
	
	private void downloadInBackground(final String url, final String param2) {
        // onHandleIntent already runs on the service's own thread, one request after another, and
        // the service stops only once it returns, so the file is written here to its end.
        downloadVideoFile(url);
    }
	
	private void downloadVideoFile(String urlStr) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        int responseCode;
        FileOutputStream outputStream = null;
        String fileName="adv_video.mp4";
        String savePath=GlobalState.cacheDirPath;
        // A separator is appended to savePath and File then joins the name, giving
        // cacheDirPath/adv_video.mp4.
        File videoFile = new File(savePath + File.separator, fileName);
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection)url.openConnection();
            // Only a connect timeout of 5 s is set; reads use the connection's default timeout.
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            responseCode = conn.getResponseCode();
            // Any other status leaves both preference keys untouched.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                outputStream = new FileOutputStream(videoFile);
                // 10 * 1024 * 102 is 1,044,480 bytes, about 1 MB per read.
                byte[] buffer = new byte[10 * 1024 * 102];
                int count = 0;
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                    outputStream.flush();
                }
                outputStream.close();
                inputStream.close();
                conn.disconnect();
                // advName is set only after the whole body has been copied and the streams closed.
                PrefsUtils.put(VideoDownloadService.this, "advName", videoFile.getAbsolutePath());

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed URL or a broken stream, clears advName and
            // advObject together.
            PrefsUtils.remove(VideoDownloadService.this, "advName");
            PrefsUtils.remove(VideoDownloadService.this, "advObject");
        } finally {
            try {
                // Streams already closed in the try are closed again here, and this also covers an
                // exception that cut the copy short.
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
        }
    }
}
