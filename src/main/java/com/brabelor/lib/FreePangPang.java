package com.brabelor.lib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import air.com.eni.JudyZoo.R;

/**
 * 웹페이지 화면. app_cmd> 링크는 utils 가 명령으로 처리한다.
 */
public class FreePangPang extends Activity {

	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		final utils util = new utils(this, getPackageManager(), mWebView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (util.isAppCommand(url)) {
					util.doAlert();
					return true;
				}
				return false;
			}
		});
		setContentView(mWebView);

		Uri page = getIntent().getData();
		mWebView.loadUrl(page != null ? page.toString() : getString(R.string.main_url));
	}
}
