/*
 * Shows the waiting dialog and then loads a URL in the shared web view GameCenterMain.gwv, or
 * reloads its page when given "reload". Everything runs on the calling thread.
 */
package com.jalvato.asynchronous;

import android.app.Activity;

import com.jalvato.gamecenter.ErrorActivity;
import com.jalvato.side.GameCenterMain;
import com.jalvato.util.WaitingDialog;

/**
 * 在主界面的GameWebView中加载网页, 加载时显示等待框, 由onPageFinished关闭.
 * "reload" 重新加载当前网页; 从ErrorActivity发起时关闭错误页
 */
public class LoadUrlAsync {
	private Activity activity;

	public LoadUrlAsync(Activity activity) {
		this.activity = activity;
	}

	public void execute(String url) {
		WaitingDialog.show(activity);
		if ("reload".equals(url)) {
			GameCenterMain.gwv.reload();
		} else {
			GameCenterMain.gwv.loadUrl(url);
		}
		// Only a caller that is an ErrorActivity is closed; any other activity stays open.
		if (activity instanceof ErrorActivity) {
			activity.finish();
		}
	}
}
