/*
 * Builds javascript: URLs and runs them in whichever browser type is passed. Callback calls are
 * assembled from escaped string literals. Script and style files are read whole into bytes and
 * Base64-encoded, then wrapped in a small page script that decodes them and appends a script or
 * style element to the head. Read failures are printed and nothing is injected.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.util.Base64;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds JS calls and runs them (or injects script/style files) in a LocalBrowser or X5Browser.
 */
public class JavaScriptUtils {

    /**
     * Lets videos play inside the page instead of in the system's full-screen player.
     */
    public static String videoJS = "javascript:(function(){var videos=document.getElementsByTagName('video');"
            + "for(var i=0;i<videos.length;i++){videos[i].setAttribute('playsinline','true');"
            + "videos[i].setAttribute('webkit-playsinline','true');videos[i].setAttribute('x5-playsinline','true');}})()";

    /**
     * fn + ("a", "b") → javascript:fn('a','b'), every argument a JS string literal.
     */
    public static String geneciCallbackFunction(String function, String... args) {
        StringBuilder builder = new StringBuilder("javascript:");
        builder.append(function).append("(");
        for (int i = 0; i < args.length; i++) {
            // A comma goes only between arguments, so no arguments gives javascript:fn().
            if (i > 0) {
                builder.append(",");
            }
            builder.append("'").append(escape(args[i])).append("'");
        }
        return builder.append(")").toString();
    }

    /**
     * Makes text fit inside a single-quoted JS literal. Backslashes are doubled first, so the
     * backslashes added for the other characters are not doubled again. For example, a'b becomes
     * a\'b, and a null argument becomes the empty literal ''. U+2028 and U+2029 end a line inside
     * older JS string literals, so they are escaped like \n.
     */
    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Runs the script in the browser on the UI thread.
     */
    public static void postJsInWebView(Context context, ViewGroup webView, String js) {
        // Any other kind of ViewGroup is ignored without error.
        if (webView instanceof LocalBrowser) {
            ((LocalBrowser) webView).postJs(js);
        } else if (webView instanceof X5Browser) {
            ((X5Browser) webView).postJs(js);
        }
    }

    /**
     * Injects a script from the app's assets into the page.
     */
    public static void injectJSFile(Context context, ViewGroup webView, String assetName) {
        try {
            // The name is relative to the assets folder; a missing asset throws IOException, which
            // is only printed.
            injectScript(context, webView, read(context.getAssets().open(assetName)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Injects a script from a file (e.g. a downloaded one) into the page.
     */
    public static void injectJSFile2(Context context, ViewGroup webView, String path) {
        try {
            injectScript(context, webView, read(new FileInputStream(path)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Injects a style sheet from a file into the page.
     */
    public static void injectCSSFile(Context context, ViewGroup webView, String path) {
        try {
            // Base64 stops quotes and line breaks in the file from ending the literal. In the
            // page, atob gives back the raw bytes, and escape plus decodeURIComponent turn those
            // UTF-8 bytes into text again, so non-ASCII content survives.
            String encoded = Base64.encodeToString(read(new FileInputStream(path)), Base64.NO_WRAP);
            postJsInWebView(context, webView, "javascript:(function(){var parent=document.getElementsByTagName('head').item(0);"
                    + "var style=document.createElement('style');style.type='text/css';"
                    + "style.innerHTML=decodeURIComponent(escape(window.atob('" + encoded + "')));"
                    + "parent.appendChild(style)})()");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void injectScript(Context context, ViewGroup webView, byte[] script) {
        // NO_WRAP keeps the encoding on one line, which the single-line JS literal requires.
        String encoded = Base64.encodeToString(script, Base64.NO_WRAP);
        postJsInWebView(context, webView, "javascript:(function(){var parent=document.getElementsByTagName('head').item(0);"
                + "var script=document.createElement('script');script.type='text/javascript';"
                + "script.innerHTML=decodeURIComponent(escape(window.atob('" + encoded + "')));"
                + "parent.appendChild(script)})()");
    }

    /**
     * Reads to the end of the stream in 1 KB chunks and closes the stream even when reading fails.
     * An empty stream gives an empty array, and an empty element is still injected.
     */
    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
