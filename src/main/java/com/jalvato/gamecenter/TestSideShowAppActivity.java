/*
 * Entry screen. It sets up LocalDataManager, builds MyMoveView as its content, starts loading the
 * portal home page in the shared web view, and then opens the splash on top. It also sends the
 * menu key to the menu panel, and passes file-chooser results back to the page through
 * mUploadMessage.
 */
package com.jalvato.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import com.jalvato.side.GameCenterMain;
import com.jalvato.side.MyMoveView;
import com.jalvato.util.LocalDataManager;

/**
 * 启动界面: 建立主界面, 加载门户首页, 并在其上显示BeginLoadingActivity
 */
public class TestSideShowAppActivity extends Activity {
	public static TestSideShowAppActivity instance;
	/** 网页选择图片的回调, 由GameWebView设置 */
	public static ValueCallback<Uri> mUploadMessage;
	private MyMoveView myMoveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// LocalDataManager methods fail until this init has run, so it comes first.
		LocalDataManager.init(getApplicationContext());
		myMoveView = new MyMoveView(this);
		setContentView(myMoveView);
		GameCenterMain.gwv.loadUrl("http://client.portal.example/");
		// The splash opens over this activity, so the page keeps loading behind it.
		startActivity(new Intent(this, BeginLoadingActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			myMoveView.moveToMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with a pending callback is handled. A cancelled or empty result is
		// passed as null, and the callback is then cleared so it fires once.
		if (requestCode == 1 && mUploadMessage != null) {
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}
}
