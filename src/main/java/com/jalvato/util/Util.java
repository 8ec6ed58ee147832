/*
 * Builds a quit-confirmation AlertDialog for an activity, where confirm finishes that activity and
 * cancel only closes the dialog. The dialog is returned without being shown, so the caller must
 * show it.
 */
package com.jalvato.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.jalvato.gamecenter.R;

public class Util {

	/**
	 * 退出确认框, 确定后关闭主界面
	 */
	public static Dialog ExitDialog(final Activity activity) {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle(R.string.quit);
		ab.setMessage(R.string.quit_tip);
		ab.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		// A null listener still closes the dialog when the button is clicked.
		ab.setNegativeButton(R.string.cancel, null);
		return ab.create();
	}
}
