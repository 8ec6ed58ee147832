/*
 * Static helpers for network checks and top-of-screen toasts, and for the folder of downloaded
 * APKs: listing its files as download rows, asking the system installer to open one, and deleting
 * one. Nothing is cached; each call asks the ConnectivityManager or the file system afresh.
 */
package com.jalvato.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.jalvato.domain.DownloadLoadingChild;

public class AppUtils {
	/**
	 * Fixed folder on external storage that getApkMessage lists.
	 */
	private static final String APK_DIR = "/sdcard/JalvaTo/apkfile/";

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, and both checks below then return false.
		return cm.getActiveNetworkInfo();
	}

	/** 是否有已连接的网络 */
	public static boolean hasNetworkToConnection(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前网络是否可用 */
	public static boolean networkIsAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// isAvailable only says a connection is possible, while isConnected needs one that is
		// established, so the two checks can differ while a network is still connecting.
		return info != null && info.isAvailable();
	}

	/** 在屏幕顶部显示提示 */
	public static void showMsgTop(Activity activity, String msg) {
		Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

	/** APK目录中已下载的文件, type "1", 大小以M计 */
	public static List<DownloadLoadingChild> getApkMessage() {
		List<DownloadLoadingChild> list = new ArrayList<DownloadLoadingChild>();
		File[] files = new File(APK_DIR).listFiles();
		// listFiles returns null when the folder is missing or unreadable, which gives an empty
		// list.
		if (files == null) {
			return list;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		for (File file : files) {
			// Subfolders are skipped. The rows get no url, only a name, a type and a size.
			if (file.isFile()) {
				DownloadLoadingChild item = new DownloadLoadingChild();
				item.setName(file.getName());
				item.setType("1");
				// Bytes are converted to megabytes with two decimals: 1048576 bytes give "1.00 M"
				// and 1572864 give "1.50 M".
				item.setSize(df.format((float) file.length() / 1024 / 1024) + " M");
				list.add(item);
			}
		}
		return list;
	}

	/** 请系统安装APK文件 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void deleteFile(String path) {
		// The boolean result is dropped, so a missing file goes unreported.
		new File(path).delete();
	}
}
