/*
 * Handles an incoming link whose data starts with the package name. A "<package>://url=" prefix
 * opens WebActivity with the rest as its url; any other matching link opens MainActivity. The
 * activity finishes in every case, so it never stays in the back stack.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvolio.kwsusnv.R;

public class HtmlOpenApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_open_app);
        String htmlUrl = getIntent().getDataString();
        String scheme = getPackageName();
        if (htmlUrl != null && htmlUrl.startsWith(scheme)) {
            if (htmlUrl.startsWith(scheme + "://url=")) {
                //带网址
                String url = htmlUrl.substring((scheme + "://url=").length());
                Intent intent = new Intent(this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                //不带网址
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        } else {
            finish();
        }

    }

}
