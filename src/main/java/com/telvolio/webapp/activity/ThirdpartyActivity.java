/*
 * Shows a web page from the intent's "url" in an X5 browser, with back, forward, refresh and close
 * buttons and an optional title bar. Browser callbacks show the loading dialog when a page starts
 * and dismiss it when the page is ready or fails. When a page is ready, the buttons are enabled to
 * match the history and the title is filled in. Lifecycle events are passed on to the browser.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ResourceUtils;

/**
 * 第三方页面
 */
public class ThirdpartyActivity extends BaseActivity implements X5ChromeClientListener,X5BrowserClientListener,ChangeBottomMenuListener {
	private X5Browser browser;
	private String url;
	/**
	 * Never assigned here, so the hide step in pageReadyListener does nothing.
	 */
	private View loadingView;
	private ImageView prevButton;
	private ImageView nextButton;
	private ImageView refreshButton;
	private ImageView closeButton;

	private RelativeLayout navLayout;
	private TextView navTitle;
	private ImageView backButton;
	/**
	 * A title from the caller; when it is set, page titles do not replace it.
	 */
	private String titleText;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.thirdparty_activity_web);
		prevButton = (ImageView) findViewById(R.id.img_pre);
		nextButton = (ImageView) findViewById(R.id.img_next);
		refreshButton = (ImageView) findViewById(R.id.img_refresh);
		closeButton = (ImageView) findViewById(R.id.img_close);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		browser = (X5Browser) findViewById(R.id.browser);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		// Full-screen video from the page is shown in this frame layout.
		browser.setVideoFullView(frameLayout);
		navLayout = (RelativeLayout) findViewById(R.id.navLayout);
		ViewStub vsErrorLayout = (ViewStub) findViewById(R.id.vsErrorLayout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
		}
		// With the bar hidden, navTitle and backButton are never found and stay null, and later
		// code checks navTitle for null.
		boolean webBarVisible = config.webBarVisible;
		if(!webBarVisible){
			navLayout.setVisibility(View.GONE);
		}else{
			navTitle = (TextView) findViewById(R.id.navTitle);
			navLayout.setBackgroundColor(config.navBackgroundColor);
			if (extras != null) {
				titleText = extras.getString("titleText");
				if(!TextUtils.isEmpty(titleText)){
					navTitle.setText(titleText);
				}
			}
			backButton = (ImageView) findViewById(R.id.ivBack);
			// The back icon is found by the drawable name given in config.
			backButton.setImageResource(ResourceUtils.getDrawableId(this,config.backIconName));
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		}
		browser.loadBaseUrl(url);
		browser.setBrowserLisetner(this);
		browser.setBrowserChromeClientListener(this);
	}

	private void handleLoadFailure() {
		
	}

	/** The location permission asked by the page's geolocation prompt (X5BrowserChromeClient, 131). */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, and only a grant goes back to the page; on a denial
		// nothing is sent.
		if (requestCode == 131 && grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
			browser.getX5BrowserChromeClient().setGeoPermissionsCallback();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.img_pre:
				if(browser.canGoBack()){
					browser.goBack();
					// The browser is made visible again after each navigation, in case it was
					// hidden.
					browser.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.img_next:
				if(browser.canGoForward()){
					browser.setVisibility(View.VISIBLE);
					browser.goForward();
				}
				break;
			case R.id.img_refresh:
				browser.setVisibility(View.VISIBLE);
				browser.reload();
				break;
			case R.id.img_close:
				finish();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, whatever its request code, so the browser can match it
		// itself.
		browser.activityResult.run(requestCode, resultCode, data);
	}

	//此页面没有底部菜单
	@Override
	public void changeBottomMenu(BottomMenuItemModel model) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		if(browser != null){
			browser.destroy();
		}
	}

	@Override
	public void onPause() {
		// The browser is paused before the superclass's onPause, and resumed after the
		// superclass's onResume.
		if(browser != null){
			browser.onPause();
		}
		super.onPause();
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		if(browser != null){
			browser.onResume();
		}
	}


	@Override
	public void pageErrorListener(X5Browser webView, String url, int errorCode) {
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		handleLoadFailure();
	}

	@Override
	public void pageReadyListener(X5Browser webView, String url) {
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		if(webView.isShown()){
			if(loadingView != null){
				loadingView.setVisibility(View.GONE);
			}
		}
		// The arrow buttons are enabled only when the history allows a move in that direction.
		if(browser.canGoBack()){
			prevButton.setEnabled(true);
		}else {
			prevButton.setEnabled(false);
		}
		if(browser.canGoForward()){
			nextButton.setEnabled(true);
		}else {
			nextButton.setEnabled(false);
		}

		// The page title is used only when the caller gave no title.
		if(TextUtils.isEmpty(titleText)){
			String title = webView.getTitle();
			if(navTitle != null){
				navTitle.setText(title);
			}
		}
	}

	@Override
	public void pageBeforeStartListeners(X5Browser webView, String url) {

	}

	@Override
	public void pageStartedListener(X5Browser webView, String url, Bitmap favicon) {
		// Network type 0 means no connection, so a toast is shown and the loading dialog is not shown.
		if(AppUtils.getNetworkType(this) == 0){
			AppUtils.showToast(ThirdpartyActivity.this, "暂无网络");
			handleLoadFailure();
		}else{
			if(loadingDialog != null){
				loadingDialog.show();
			}
		}
	}

	@Override
	public void receivedTitleListener(X5Browser view, String title) {

	}

	@Override
	public void pageProgressListener(X5Browser view, int progress) {

	}
}
