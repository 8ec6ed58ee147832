/*
 * Wraps a WebView that hosts the game-center pages and turns page events into app actions. The
 * WebViewClient sends tel links to the dialer, sends one fixed free-get address to
 * AdSelectActivity, shows or hides the MyMoveView side image for each page, and opens
 * ErrorActivity when a load fails. The WebChromeClient drives the start-screen loading bar, leaves
 * BeginLoadingActivity once progress reaches 80, and passes file-chooser requests to
 * TestSideShowAppActivity. MyWebViewDownLoadListener reads each download URL, records challenge
 * data in the challenge table, and then either launches an installed game or starts
 * DownloadService.
 */
package com.jalvato.gamecenter;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvato.database.TomatoDBHelper;
import com.jalvato.service.DownloadService;
import com.jalvato.side.MyMoveView;
import com.jalvato.util.AppUtils;
import com.jalvato.util.WaitingDialog;

import java.net.URLDecoder;
import java.util.List;

/**
 * 
 * 自定义WebView类继承于WebView
 */
public class GameWebView extends WebView {
	private Context context;
	MyMoveView myMoveView;
	/**
	 * Used only by the download listener, to read and write the challenge table.
	 */
	TomatoDBHelper mTomatoDBHelper;
	NotificationManager nm;
	int notification_id = 520530;
	
	public GameWebView(Context context, MyMoveView myMoveView) {
		super(context);
		initWebView();
		this.context = context;
		this.myMoveView = myMoveView;

		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mTomatoDBHelper = new TomatoDBHelper(context);
	}

	/**
	 * initWebView
	 * 
	 * @return void
	 */
	private void initWebView() {
		setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the first three characters are compared, so any URL starting with tel opens
				// the dialer; the final return true tells the WebView the URL was handled here.
				if (url != null && "tel".equals(url.substring(0, 3))) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} else if(url.equals("http://client.gamehub.example/free_get")){
					Intent intent = new Intent(context, AdSelectActivity.class);
					context.startActivity(intent);
				} else {
					// Other URLs load into this same view, so they never open an external browser.
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// The side image is hidden on the version, logout, login and register pages and
				// shown on every other page; the check uses the view's current URL, not the url
				// argument.
				if (GameWebView.this.getUrl() != null) {
					if (GameWebView.this.getUrl().contains(
							"default/default/newvesion")
							|| GameWebView.this.getUrl().contains(
									"member/account/logout")
							|| GameWebView.this.getUrl().contains(
									"member/account/login")
							|| GameWebView.this.getUrl().contains(
									"member/account/register")) {
						MyMoveView.img_left_come.setVisibility(View.GONE);
					} else {
						MyMoveView.img_left_come.setVisibility(View.VISIBLE);
					}
				}

				// Any exception from dismissing the waiting dialog is logged, so the rest of this
				// handler still runs.
				try {
					WaitingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The free-get address opens AdSelectActivity here too, as it also does in
				// shouldOverrideUrlLoading and onReceivedError.
				if(url.equals("http://client.gamehub.example/free_get")){
					Intent intent = new Intent(context, AdSelectActivity.class);
					context.startActivity(intent);
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failed load of the free-get address still opens AdSelectActivity; any other
				// failure opens ErrorActivity with the failing URL and then calls loadUrl with an
				// empty string.
				if(failingUrl.equals("http://client.gamehub.example/free_get")){
					Intent intent = new Intent(context, AdSelectActivity.class);
					context.startActivity(intent);
				}else {
					Intent intent = new Intent(context, ErrorActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.putExtra("url", failingUrl);
					context.startActivity(intent);
					view.loadUrl("");
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// loadingBar is static, so it is updated only when it has been set.
				if (BeginLoadingActivity.loadingBar != null) {
					BeginLoadingActivity.loadingBar.setProgress(newProgress);
				}
				// The threshold is 80: progress 79 does nothing, while 80 and every later progress
				// call reach this block, so the code below can run several times during one load.
				if (newProgress >= 80) {
					if (AppUtils.hasNetworkToConnection(context) && AppUtils.networkIsAvailable(context)) {
						// The isFirst flag in the time preferences lets AboutActivity open only
						// once, on the first load that reaches 80 while a network is usable;
						// commit writes the flag before the call returns.
						SharedPreferences pref = context.getSharedPreferences("time",Context.MODE_PRIVATE);
						boolean isFirst = pref.getBoolean("isFirst", false);
						if (!isFirst) {
							Intent i = new Intent(context, AboutActivity.class);
							context.startActivity(i);
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean("isFirst", true);
							editor.commit();
						}
					}
					// Errors from moving to the main screen and finishing the start screen are
					// caught and logged, so later progress updates still run.
					try {
						BeginLoadingActivity.instance.intentToMain();
						BeginLoadingActivity.instance.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			// The openFileChooser overloads all lead into the two-argument form.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				// The callback is kept in a static field so TestSideShowAppActivity can pass back
				// the chosen file when its result for request code 1 arrives; the chooser always
				// offers images, whatever acceptType says.
				TestSideShowAppActivity.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				TestSideShowAppActivity.instance.startActivityForResult(
						Intent.createChooser(i, "Select Picture"), 1);

			}

			// Android 4.1-4.4
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			// Android 5.0+
			@Override
			public boolean onShowFileChooser(WebView webView,
					final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Adapts the single-Uri callback to the array callback used here: a chosen Uri
				// becomes a one-element array and a cancelled choice stays null; returning true
				// tells the WebView the chooser was handled.
				openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null
								: new Uri[] { value });
					}
				});
				return true;
			}

		});
		setHorizontalScrollBarEnabled(false);// 水平不显示
		setVerticalScrollbarOverlay(true);
		// Page scripts reach JavaScriptinterface methods through the global name android.
		addJavascriptInterface(new JavaScriptinterface(context), "android");
		setDownloadListener(new MyWebViewDownLoadListener());
		WebSettings setting = this.getSettings();
		setting.setSupportZoom(false); // 不支持缩放
		setting.setJavaScriptEnabled(true); // 启用支持 javascript
		setting.setBuiltInZoomControls(true);
		setting.setSavePassword(false);// 密码自动保存关闭，彻底锁死
		// A cached copy is used whenever one exists, even if it is stale; the network is used only
		// when there is no cached copy.
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			String name = "";
			String urlDecoder = URLDecoder.decode(url);
			System.out.println("url: " + url);
			System.out.println("url2: " + urlDecoder);
			Toast.makeText(context,"！！【测试】：" + url, 1000).show();
			// There are three kinds of URL: startgame launches the package named by the last path
			// segment; challengestart and challengedownload carry challenge data; any other URL is
			// a plain file download that needs the user's confirmation first.
			if (url.contains("game/app/startgame")) {
				String packageName = url.substring(url.lastIndexOf("/") + 1);
				startAppByPackageName(packageName);
			} else if (url.contains("game/app/challengestart")
					|| url.contains("game/app/challengedownload")) {
				String urlMarker = "url_";
				String packageMarker = "package_";
				String cidMarker = "cid_";

				int urlAt = url.lastIndexOf(urlMarker);
				int packageAt = url.lastIndexOf(packageMarker);
				int cidAt = url.lastIndexOf(cidMarker);

				final String urlDownload = url.substring(urlAt
						+ urlMarker.length());
				String packageName = url.substring(packageAt + packageMarker.length(),
						urlAt);
				String cid = url.substring(cidAt + cidMarker.length(), packageAt);
				// Insert-or-update keyed by game_package: the read query decides which one runs,
				// so each package keeps only its latest challenge_id.
				SQLiteDatabase db = mTomatoDBHelper.getReadableDatabase();
				Cursor mCursor = db.query("challenge", null, "game_package=?",
						new String[] { packageName }, null, null, null);
				db = mTomatoDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("challenge_id", cid);
				values.put("game_package", packageName);

				if (!mCursor.moveToNext()) {
					System.out.println("insert:!!");
					db.insert("challenge", null, values);
				} else {
					System.out.println("update:!!");
					db.update("challenge", values, "game_package=?",
							new String[] { packageName });
				}
				mCursor.close();
				// challengestart launches the installed game; challengedownload names the file
				// after the last path segment of the download URL, for example g.apk.
				if (url.contains("game/app/challengestart")) {
					startAppByPackageName(packageName);
				} else {
					name = urlDownload
							.substring(urlDownload.lastIndexOf("/") + 1);
					startDownloadService(name, urlDownload);
				}
			} else {
				// The file name comes from the decoded URL, but the download itself uses the
				// original encoded url.
				name = urlDecoder.substring(urlDecoder.lastIndexOf("/") + 1);

				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				ab.setMessage("是否下载？");
				final String fileName = name;
				ab.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startDownloadService(fileName, url);
							}
						});
				ab.setNegativeButton("取消", null);
				ab.create().show();
			}
		}

	}

	/**
	 * 开始下载
	 * 
	 * @param name
	 * @param url
	 *            void
	 */
	private void startDownloadService(String name, String url) {
		// Sends DownloadService a start command, with the file name and the URL as extras.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("action", "start");
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		context.startService(intent);
	}

	/**
	 * startAppByPackageName:(打开应用方法). <br/>
	 * 
	 * @param packageName
	 * @return void
	 */
	private void startAppByPackageName(String packageName) {

		// A package that is not installed leaves pi null, and the user gets the same install
		// prompt as for a package that has no launcher activity.
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi == null) {
			Toast.makeText(context, "请您先下载安装游戏！", 1000).show();
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		PackageManager pManager = context.getPackageManager();
		// Finds the package's launcher activity and starts it by explicit component; if several
		// are returned, the first one is used.
		List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();

		if (ri != null) {
			String activityPackage = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(activityPackage, className);
			launchIntent.setComponent(cn);
			context.startActivity(launchIntent);
		} else {
			Toast.makeText(context, "请您先下载安装游戏！", 1000).show();
		}

	}
}
