/*
 * Drives the main screen through Robolectric. Each test starts the manifest's launcher activity
 * with launch() and takes the shared GameCenterMain.gwv web view. It then clicks views, sends key
 * events or calls the web view's clients directly. It checks the loaded URLs, panel visibility and
 * the activities queued on the application shadow. Launching always queues the splash screen, so
 * tests that ignore it drain it first with nextStarted(). Much of the screen's state sits in
 * statics, such as the web view, the masks, MyMoveView.img_left_come and the waiting dialog, so
 * one test can see what another left behind.
 */
package com.jalvato.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvato.side.BottomButtonView;
import com.jalvato.side.BottomMenuView;
import com.jalvato.side.GameCenterMain;
import com.jalvato.side.LeftView;
import com.jalvato.side.MyMoveView;
import com.jalvato.util.LocalDataManager;
import com.jalvato.util.WaitingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** The main screen, its panels and the pages it opens, started from the launcher activity as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Address the main screen loads on start; the tests build every portal page URL by appending a
	 * path to it.
	 */
	static final String HOME = "http://client.portal.example/";
	private Application app;
	private TestSideShowAppActivity main;
	private GameWebView gwv;

	/** Starts the manifest's launcher activity the way Android does. */
	static TestSideShowAppActivity launch() throws Exception {
		// The class is resolved from the package manager's launch intent rather than named
		// directly, so the test follows the manifest's launcher entry; the cast below assumes that
		// entry is TestSideShowAppActivity.
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the activity through create, start, resume and visible, so the layout
		// exists and the first page load has happened before callers check them.
		return (TestSideShowAppActivity) Robolectric.buildActivity(cls, launch).setup().get();
	}

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		main = launch();
		// gwv is a static that the activity fills while it is set up, so it can only be read after
		// launch() returns.
		gwv = GameCenterMain.gwv;
	}

	/** The waiting dialog is static: one left over from this test must not be dismissed in the next. */
	@After
	public void dismissWaiting() {
		WaitingDialog.dismiss();
	}

	/**
	 * Each call removes and returns the oldest queued start, or null when none is left, so the
	 * order of calls matters.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private View find(int id) {
		return main.findViewById(id);
	}

	@Test
	public void startsFromLauncherWithSplashAndFirstRunAbout() {
		assertTrue(main.getWindow().getDecorView().findViewById(R.id.frame) != null);
		assertEquals(HOME, shadowOf(gwv).getLastLoadedUrl());
		// Launching queues the splash screen before anything else.
		assertEquals(BeginLoadingActivity.class.getName(), nextStarted().getComponent().getClassName());

		BeginLoadingActivity splash = Robolectric.buildActivity(BeginLoadingActivity.class).setup().get();
		WebChromeClient chrome = shadowOf(gwv).getWebChromeClient();
		// At 50 the progress only moves the splash's static bar; at 80 the splash finishes and
		// queues the about screen, with nothing after it.
		chrome.onProgressChanged(gwv, 50);
		assertEquals(50, BeginLoadingActivity.loadingBar.getProgress());
		assertFalse(splash.isFinishing());
		chrome.onProgressChanged(gwv, 80);
		assertTrue(splash.isFinishing());
		assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());

		// Once onDestroy has cleared the splash statics, later progress, even 100, must not start
		// the about screen again.
		splash.onDestroy();
		assertNull(BeginLoadingActivity.instance);
		assertNull(BeginLoadingActivity.loadingBar);
		chrome.onProgressChanged(gwv, 100);
		assertNull("about opens on the first run only", nextStarted());
	}

	@Test
	public void bottomTabLoadsItsPageAndIsHighlighted() {
		find(R.id.main_tab1).performClick();
		assertEquals("http://client.portal.example/game/app/index/mid/0", shadowOf(gwv).getLastLoadedUrl());
		// Tab 1 switches to its pressed drawable and tab 0 goes back to its released one.
		assertEquals(R.drawable.main_tab_down1, shadowOf(find(R.id.main_tab1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.main_tab_up0, shadowOf(find(R.id.main_tab0).getBackground()).getCreatedFromResId());

		// A tab load shows the waiting dialog, and the client's onPageFinished dismisses it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(gwv).getWebViewClient().onPageFinished(gwv, "http://client.portal.example/game/app/index/mid/0");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leftPanelEntriesLoadPagesAndClose() {
		View panel = find(R.id.left_layout);
		assertEquals(View.GONE, panel.getVisibility());
		// Opening the left panel also shows both masks; each exit path below (an entry, the page
		// mask, the back image) hides it again.
		MyMoveView.img_left_come.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, GameCenterMain.mask.getVisibility());
		assertEquals(View.VISIBLE, BottomButtonView.mask.getVisibility());
		find(R.id.left_market_img).performClick();
		assertEquals("http://client.portal.example/shop/shopmall/index", shadowOf(gwv).getLastLoadedUrl());
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.GONE, GameCenterMain.mask.getVisibility());

		MyMoveView.img_left_come.performClick();
		GameCenterMain.mask.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		MyMoveView.img_left_come.performClick();
		find(R.id.left_button_back_img).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void getNeedsARegisteredUid() {
		// Drains the splash intent so that the assertions see only what the get button starts.
		nextStarted();
		find(R.id.left_get_img).performClick();
		// With no uid stored, the button shows a toast and starts nothing.
		assertEquals("未注册用户不能领取", ShadowToast.getTextOfLatestToast());
		// uid 7 starts nothing and uid 17 opens the free-claim screen; only these two values are
		// checked.
		LocalDataManager.putValue("uid", "7");
		find(R.id.left_get_img).performClick();
		assertNull(nextStarted());
		LocalDataManager.putValue("uid", "17");
		find(R.id.left_get_img).performClick();
		assertEquals(AdSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void menuKeyOpensMenuPanel() {
		nextStarted();
		View menu = find(R.id.down_layout);
		// onKeyDown is called directly rather than through dispatch, so only the activity's own
		// menu-key handling is exercised.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, menu.getVisibility());
		find(R.id.menu_refresh_img).performClick();
		// Refresh reloads the page exactly once and closes the menu.
		assertEquals(1, shadowOf(gwv).getReloadInvocations());
		assertEquals(View.GONE, menu.getVisibility());
		find(R.id.menu_download_img).performClick();
		assertEquals(DownLoadActivity.class.getName(), nextStarted().getComponent().getClassName());
		find(R.id.menu_about_img).performClick();
		assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());

		find(R.id.menu_quit_img).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog button's work runs on the main looper, so the looper is idled before
		// isFinishing is read; the negative button keeps the activity open and the positive one
		// finishes it.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		find(R.id.menu_quit_img).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pageLinksAndFailures() {
		nextStarted();
		WebViewClient client = shadowOf(gwv).getWebViewClient();
		// A tel: link is consumed (true is returned) and becomes an ACTION_DIAL intent carrying
		// the same URI.
		assertTrue(client.shouldOverrideUrlLoading(gwv, "tel:10086"));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// A free_get link on the other host opens the free-claim screen, while a portal page loads
		// in the same web view.
		client.shouldOverrideUrlLoading(gwv, "http://client.gamehub.example/free_get");
		assertEquals(AdSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
		client.shouldOverrideUrlLoading(gwv, HOME + "member/friend/index/mid/0");
		assertEquals(HOME + "member/friend/index/mid/0", shadowOf(gwv).getLastLoadedUrl());

		for (String page : new String[] { "member/account/login", "member/account/logout",
				"member/account/register", "default/default/newvesion" }) {
			// The icon is made visible before each page, so a page that failed to hide it would be
			// caught.
			MyMoveView.img_left_come.setVisibility(View.VISIBLE);
			gwv.loadUrl(HOME + page);
			client.onPageFinished(gwv, HOME + page);
			assertEquals(page, View.GONE, MyMoveView.img_left_come.getVisibility());
		}
		// Any other page, such as the help page, shows the icon again.
		gwv.loadUrl(HOME + "member/helps");
		client.onPageFinished(gwv, HOME + "member/helps");
		assertEquals(View.VISIBLE, MyMoveView.img_left_come.getVisibility());

		// A load error starts the error screen and passes the failing address in the url extra.
		client.onReceivedError(gwv, -2, "offline", HOME + "member/helps");
		Intent error = nextStarted();
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
		assertEquals(HOME + "member/helps", error.getStringExtra("url"));
	}

	@Test
	public void errorScreenLoadsTheAddressAgain() {
		String failed = HOME + "member/payment";
		Intent intent = new Intent(app, ErrorActivity.class).putExtra("url", failed);
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		error.findViewById(R.id.ad_top_back_bt).performClick();
		assertEquals(failed, shadowOf(gwv).getLastLoadedUrl());
		assertTrue(error.isFinishing());

		// The web view is reset to HOME before each new error screen, so the assertion proves that
		// the retry itself loaded the failed address.
		gwv.loadUrl(HOME);
		error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		error.findViewById(R.id.error_refresh_bt).performClick();
		assertEquals(failed, shadowOf(gwv).getLastLoadedUrl());

		gwv.loadUrl(HOME);
		error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		// The back key is handled (true is returned), retries the failed address and closes the
		// screen.
		assertTrue(error.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(failed, shadowOf(gwv).getLastLoadedUrl());
		assertTrue(error.isFinishing());

		error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		// The error screen carries the bottom tabs as well; tab 3 loads the plaza page.
		error.findViewById(R.id.main_tab3).performClick();
		assertEquals(HOME + "default/default/plaza/mid/0", shadowOf(gwv).getLastLoadedUrl());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void fileChooserResultReachesThePageOnce() throws Exception {
		nextStarted();
		WebChromeClient chrome = shadowOf(gwv).getWebChromeClient();
		// openFileChooser is looked up by name on the client's runtime class and called through
		// reflection.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		// got records each delivered value at index calls, so a second delivery would land in the
		// next slot and raise the count.
		final Uri[] got = new Uri[2];
		final int[] calls = new int[1];
		open.invoke(chrome, (ValueCallback<Uri>) value -> got[calls[0]++] = value);
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// An OK result with data hands the picked URI to the callback and clears the static
		// mUploadMessage, so the repeated result below reaches no one and calls stays 1.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, got[0]);
		assertNull(TestSideShowAppActivity.mUploadMessage);
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(1, calls[0]);

		open.invoke(chrome, (ValueCallback<Uri>) value -> got[calls[0]++] = value);
		// A cancelled result still calls the waiting callback, passing null.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals(2, calls[0]);
		assertNull(got[1]);

		final Uri[][] files = new Uri[1][];
		// onShowFileChooser claims the request by returning true, and the result arrives as a
		// one-element array.
		assertTrue(chrome.onShowFileChooser(gwv, value -> files[0] = value, null));
		chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] { picked }, files[0]);
	}

	@Test
	public void panelsTakeTheSizeTheyAreGiven() {
		LeftView left = new LeftView(main, null);
		// Each panel is first added to a FrameLayout so that its view has layout params for the
		// setter to change.
		new FrameLayout(main).addView(left.getView());
		left.setWidth(240);
		assertEquals(240, left.getView().getLayoutParams().width);
		GameCenterMain page = new GameCenterMain(main, null);
		new FrameLayout(main).addView(page.getView());
		page.setHeight(600);
		assertEquals(600, page.getView().getLayoutParams().height);
		BottomButtonView tabs = new BottomButtonView(main, null);
		new FrameLayout(main).addView(tabs.getView());
		tabs.setHeight(90);
		assertEquals(90, tabs.getView().getLayoutParams().height);
		BottomMenuView menu = new BottomMenuView(main, null);
		new FrameLayout(main).addView(menu.getView());
		menu.setHeight(120);
		assertEquals(120, menu.getView().getLayoutParams().height);
	}

	@Test
	public void aboutAndFreeClaimScreensOpenAndClose() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ArrayList<View> shown = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the title, and exactly one must
		// show it.
		about.findViewById(android.R.id.content).findViewsWithText(shown, "游戏中心", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		AdSelectActivity ad = Robolectric.buildActivity(AdSelectActivity.class).setup().get();
		assertEquals("免费领取", ((TextView) ad.findViewById(R.id.ad_top_title_text)).getText().toString());
		// The back button finishes the free-claim screen.
		ad.findViewById(R.id.ad_top_back_bt).performClick();
		assertTrue(ad.isFinishing());
	}
}
