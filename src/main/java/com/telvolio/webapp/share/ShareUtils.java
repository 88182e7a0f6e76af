/*
 * Produces an image file and shares it. shareCutImage draws the web view into a PNG in the
 * external cache and opens the system share. shareImage accepts a data: URI, a local path or an
 * http URL, then writes or downloads it to a file and calls shareFile. shareFile sends the file to
 * a named platform through ShareHelper.share with kind 1, or to the system share otherwise. dir
 * picks the external cache or a fallback directory and creates it.
 */
package com.telvolio.webapp.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;

import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.helper.ShareHelper;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.FileDownloadUtils;
import com.telvolio.webapp.utils.MainHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 截图分享与图片分享（需存储权限，由 MainActivityHook 先检查）
 */
public class ShareUtils {

    /**
     * 截取当前网页并用系统分享发出
     *
     * @param picName 图片文件名
     */
    public static void shareCutImage(String picName, ViewGroup browser) {
        // A view that has not been laid out has size 0, and createBitmap would throw for it, so
        // the method returns and nothing is shared.
        if (browser == null || browser.getWidth() == 0 || browser.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(browser.getWidth(), browser.getHeight(), Bitmap.Config.ARGB_8888);
        browser.draw(new Canvas(bitmap));
        // Characters outside letters, digits, dot, underscore and hyphen become underscores; for
        // example "a b/c" becomes "a_b_c", which then gets ".png".
        String name = TextUtils.isEmpty(picName) ? "cutImage" : picName.replaceAll("[^A-Za-z0-9._-]", "_");
        // The check ignores case: "shot.PNG" is kept as it is, while "shot" becomes "shot.png".
        if (!name.toLowerCase().endsWith(".png")) {
            name = name + ".png";
        }
        File file = new File(dir(browser.getContext().getExternalCacheDir()), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(browser.getContext(), "截图失败");
            return;
        } finally {
            // The bitmap is recycled on both success and failure, since only the file is needed
            // afterwards.
            bitmap.recycle();
        }
        // This is reached only when the PNG was written. A screenshot always goes to the system
        // chooser, never to a named platform.
        ShareHelper.systemShareImage(browser.getContext(), file.getAbsolutePath());
    }

    /**
     * 分享图片：imageurl 可为网址、本地路径或 data:image base64；指定 platform 时分享到该平台，否则系统分享
     */
    public static void shareImage(final Activity activity, final ShareItem item) {
        if (item == null || TextUtils.isEmpty(item.imageurl)) {
            return;
        }
        // Everything after the first comma is decoded. The file name is fixed, so each such share
        // overwrites the previous file.
        if (item.imageurl.startsWith("data:")) {
            try {
                // Malformed base64 makes decode throw IllegalArgumentException, which the catch
                // below turns into a toast.
                byte[] bytes = Base64.decode(item.imageurl.substring(item.imageurl.indexOf(',') + 1), Base64.DEFAULT);
                File file = new File(dir(activity.getExternalCacheDir()), "shareImage.png");
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes);
                out.close();
                shareFile(activity, item, file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(activity, "图片有误，请重新尝试！");
            }
            return;
        }
        // Anything that does not start with "http" is taken as a local path and passed on
        // unchecked.
        if (!item.imageurl.startsWith("http")) {
            shareFile(activity, item, item.imageurl);
            return;
        }
        // Downloads go to GlobalState.downloadDir when it is set, otherwise to the cache
        // directory, always under the fixed name shareImage.png.
        String downloadDir = GlobalState.downloadDir != null ? GlobalState.downloadDir : dir(activity.getExternalCacheDir()).getAbsolutePath();
        FileDownloadUtils.download(true, item.imageurl, downloadDir, "shareImage.png", new FileDownloadUtils.DownloadCallback() {
            @Override
            public void onDownPath(List<String> paths) {
            }

            @Override
            public void onDownloaded(final String path) {
                // The toast and the share are both posted through MainHandler rather than run on
                // the download callback's thread.
                MainHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty path is treated as a failed download.
                        if (TextUtils.isEmpty(path)) {
                            AppUtils.showToast(activity, "图片地址有误，请重新尝试！");
                            return;
                        }
                        shareFile(activity, item, path);
                    }
                });
            }
        });
    }

    private static void shareFile(Activity activity, ShareItem item, String path) {
        if (!TextUtils.isEmpty(item.platform)) {
            // The enum name is matched without regard to case, so "weixin" selects WEIXIN, while
            // an unknown name such as "x" falls through to the system share.
            for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
                if (platform.toString().equalsIgnoreCase(item.platform)) {
                    // kind 1 makes ShareHelper share the file as an image, and the callback is
                    // passed along for the platform's result.
                    ShareHelper.getInstance(activity).share(platform, item.title, item.content, item.targetUrl, path, 1, item.callbackMethod);
                    return;
                }
            }
        }
        ShareHelper.systemShareImage(activity, path);
    }

    /**
     * Uses preferred when the external cache exists, else GlobalState.cacheDirPath, else the
     * working directory ".". The result of mkdirs is not checked, so a failed create only shows up
     * when the file is opened.
     */
    private static File dir(File preferred) {
        File dir = preferred;
        if (dir == null) {
            dir = new File(GlobalState.cacheDirPath == null ? "." : GlobalState.cacheDirPath);
        }
        dir.mkdirs();
        return dir;
    }
}
