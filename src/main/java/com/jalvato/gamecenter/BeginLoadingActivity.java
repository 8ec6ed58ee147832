/*
 * Splash screen started on top of TestSideShowAppActivity. It publishes itself and its progress
 * bar through static fields so that other code can advance the bar and close the screen.
 */
package com.jalvato.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 启动画面, 进度条随首页加载进度前进, 到80%时关闭, 露出其下的主界面
 */
public class BeginLoadingActivity extends Activity {
	public static BeginLoadingActivity instance;
	public static ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		loadingBar = (ProgressBar) findViewById(R.id.progressbar_loading);
		instance = this;
	}

	/** 主界面已在下面时直接关闭即可, 否则先启动它 */
	public void intentToMain() {
		// Starts the main screen only when no instance exists.
		if (TestSideShowAppActivity.instance == null) {
			startActivity(new Intent(this, TestSideShowAppActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// The statics are cleared only if they still point at this instance, so a newer splash
		// created before this one is destroyed keeps its references.
		if (instance == this) {
			instance = null;
			loadingBar = null;
		}
		super.onDestroy();
	}
}
