/*
 * Keeps at most one waiting dialog in a static field. show first dismisses any current dialog, and
 * dismiss clears the field before closing the dialog, so a repeated dismiss does nothing.
 */
package com.jalvato.util;

import android.app.Dialog;
import android.content.Context;

import com.jalvato.gamecenter.R;

/**
 * 网页加载时的等待框, 同一时间只有一个
 */
public class WaitingDialog {
	private static Dialog dialog;

	public static void show(Context context) {
		dismiss();
		dialog = new Dialog(context, R.style.waiting_dialog);
		dialog.setContentView(R.layout.waiting);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			Dialog shown = dialog;
			dialog = null;
			shown.dismiss();
		}
	}
}
