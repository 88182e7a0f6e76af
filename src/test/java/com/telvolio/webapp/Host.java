/*
 * Drives the app under Robolectric the way the host would. run advances wall-clock time and the
 * main looper's clock together in 100 ms steps, so timers on other threads and the messages they
 * post both fire. launch and follow start the splash and then each activity the previous one
 * starts. findWebView finds the WebView on screen. pageLoads replays a page load's callbacks on
 * the clients the app registered, so it must run after the WebView was told to load a URL.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: follows started activities as the system would, and plays the web
 * engine's part (Robolectric's WebView records the URL but loads nothing) by reporting a loaded page's
 * progress, title and end to the clients the app set.
 */
public class Host {

    /** Lets real time (Timer threads) and the main looper's clock run together. */
    public static void run(long millis) throws InterruptedException {
        // Steps in 100 ms slices, so a duration that is not a multiple of 100 rounds up: run(150)
        // sleeps and idles 200 ms.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            // Idling after each sleep lets main-thread messages posted by timer threads during
            // that sleep run with the clock they expect.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; an intent without one has a null component
        // and fails here.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Starts the launcher and follows each started activity for the given time. */
    public static Activity launch(long millis) throws Exception {
        Activity activity = Robolectric.buildActivity(com.telvolio.webapp.activity.SplashActivity.class).setup().get();
        // Checks for a started activity every 500 ms, and after following one, reads the new
        // activity's starts, so a chain such as splash to main is followed one hop per step.
        for (long t = 0; t < millis; t += 500) {
            run(500);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = follow(next);
            }
        }
        return activity;
    }

    public static WebView findWebView(View view) {
        // Only a shown WebView counts, so a hidden tab's WebView is skipped and this depth-first
        // search returns the first visible one, or null.
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Reports the last loaded URL as loaded: progress, the page's title and the end of the load. */
    public static String pageLoads(WebView web) throws Exception {
        // If nothing was loaded the URL is null, and titleOf then returns null as the title.
        String url = shadowOf(web).getLastLoadedUrl();
        String title = titleOf(url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Fires the callbacks in the order an engine reports them: start, full progress, title,
        // finish. Both clients must have been set by the app, or these calls fail on null.
        client.onPageStarted(web, url, null);
        chrome.onProgressChanged(web, 100);
        chrome.onReceivedTitle(web, title);
        client.onPageFinished(web, url);
        // Runs what the callbacks posted to the main looper before the title is returned.
        ShadowLooper.idleMainLooper();
        return title;
    }

    static String titleOf(String url) throws Exception {
        String prefix = "file:///android_asset/";
        // Only bundled asset pages are read; any other URL serves as its own title.
        if (url == null || !url.startsWith(prefix)) {
            return url;
        }
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring(prefix.length()));
        // The \A delimiter makes the Scanner return the whole stream as one token; an empty asset
        // has no token and next throws.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        int start = html.indexOf("<title>");
        // The title is the text between the first <title> and the first </title>, where start + 7
        // skips the seven characters of the opening tag; a page without a title gets its URL.
        return start < 0 ? url : html.substring(start + 7, html.indexOf("</title>"));
    }
}
