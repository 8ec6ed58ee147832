/*
 * Keeps one download notification in step with DownloadingItems.downloaders. It counts the
 * Downloaders currently downloading. When the count is above zero it posts a notification showing
 * it, which opens DownLoadActivity when tapped; when the count is zero it cancels the
 * notification.
 */
package com.jalvato.autoupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvato.adapters.Downloader;
import com.jalvato.adapters.DownloadingItems;
import com.jalvato.gamecenter.DownLoadActivity;
import com.jalvato.gamecenter.R;

/**
 * 下载通知
 */
public class JalvaToPlatform {
	/**
	 * Posting and cancelling always use this one id, so each call replaces the previous
	 * notification.
	 */
	private static final int NOTIFICATION_ID = 520530;

	/**
	 * 显示正在下载的数量, 点击打开下载管理; 没有正在下载时移除通知
	 */
	public static void showNotificationWithTitle(Context context) {
		int count = 0;
		// Downloaders left in the map while paused or finished are not counted.
		for (Downloader downloader : DownloadingItems.downloaders.values()) {
			if (downloader.isdownloading()) {
				count++;
			}
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (count == 0) {
			nm.cancel(NOTIFICATION_ID);
			return;
		}
		// FLAG_UPDATE_CURRENT reuses the one PendingIntent for request code 0 on every call.
		PendingIntent pi = PendingIntent.getActivity(context, 0,
				new Intent(context, DownLoadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(count + "个游戏正在下载")
				.setContentIntent(pi)
				.build();
		nm.notify(NOTIFICATION_ID, notification);
	}
}
