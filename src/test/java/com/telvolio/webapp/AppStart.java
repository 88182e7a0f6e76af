/*
 * Starts a local ApiServer on port 8089 and launches the app through Host. It prints the activity
 * the launch ends on, that activity's browser URL and the navigation title. It then lays out and
 * draws the whole window into a PNG. The server is stopped in finally, so the port is released
 * even when a step fails.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as a phone would. The Application is created, the
 * manifest's launcher activity is started and each activity it starts is followed; the page the current
 * tab's browser loads is reported loaded (Host.pageLoads). Prints the URL that browser loaded and writes a
 * screenshot to target/screenshot.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(8089);
        try {
            Activity activity = Host.launch(5000);
            System.out.println("activity: " + activity.getClass().getName());
            WebView web = Host.findWebView(activity.getWindow().getDecorView());
            System.out.println("loaded URL: " + (web == null ? null : shadowOf(web).getLastLoadedUrl()));
            if (web != null) {
                // Only when a browser exists is its page reported loaded and the host run further.
                // A screen without a browser still gets its title printed and its screenshot
                // taken.
                Host.pageLoads(web);
                Host.run(3000);
            }
            TextView title = (TextView) activity.findViewById(R.id.navTitle);
            System.out.println("nav title: " + (title == null ? null : title.getText()));
            View root = activity.getWindow().getDecorView();
            // The window is measured and laid out at exactly 1080 by 1920 px, so the drawn view
            // tree fills the bitmap of the same size created next.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/screenshot.png");
            // PNG is lossless, so the quality value 100 has no effect. The stream path is relative
            // to the working directory, so target must exist there.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screenshot: target/screenshot.png");
        } finally {
            server.stop();
        }
    }
}
