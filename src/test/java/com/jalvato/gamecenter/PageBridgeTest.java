/*
 * Exercises what pages in the shared web view call into: the object registered under the
 * JavaScript name android, and the download listener that catches startgame and challenge links.
 * Each test first starts the main screen through MainScreenTest.launch() and then clears the
 * activities that launch queued. Installed games are faked through the package manager shadow.
 * Results are checked through toasts, queued activities and services, and rows in the challenge
 * table.
 */
package com.jalvato.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.Base64;
import android.webkit.DownloadListener;

import com.jalvato.database.TomatoDBHelper;
import com.jalvato.service.DownloadService;
import com.jalvato.service.JalvaToService;
import com.jalvato.side.GameCenterMain;
import com.jalvato.util.LocalDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the portal's pages ask of the app: the JavaScript bridge, game starts and challenge links. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
	private static final String GAME = "com.example.tetris";
	private Application app;
	private JavaScriptinterface android;
	private DownloadListener links;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MainScreenTest.launch();
		// The bridge is fetched by the name pages use, so a registration under any other name
		// fails here.
		android = (JavaScriptinterface) shadowOf(GameCenterMain.gwv).getJavascriptInterface("android");
		links = shadowOf(GameCenterMain.gwv).getDownloadListener();
		shadowOf(app).clearNextStartedActivities();
	}

	private void installGame() {
		ComponentName game = new ComponentName(GAME, GAME + ".Main");
		// Adding a main/launcher filter makes the package manager report GAME as installed and
		// launchable.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
	}

	@Test
	public void saveInfoKeepsUserAcrossRestartAndEmptyFieldsKeepOldValues() throws Exception {
		android.saveInfo("1001", "tom", Base64.encodeToString("secret".getBytes(), Base64.DEFAULT));
		// Empty strings must leave the stored values alone. The password is sent Base64-encoded
		// and is kept as the fixed value asserted below, not as it was sent.
		android.saveInfo("", "", "");
		// Launching again shows that the values survive a restart.
		MainScreenTest.launch();
		assertEquals("1001", LocalDataManager.getValue("uid"));
		assertEquals("tom", LocalDataManager.getValue("username"));
		assertEquals("2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b",
				LocalDataManager.getValue("password"));

		TestSideShowAppActivity main = TestSideShowAppActivity.instance;
		shadowOf(app).clearNextStartedActivities();
		// The saved uid lets the get button open the free-claim screen.
		main.findViewById(R.id.left_get_img).performClick();
		assertEquals(AdSelectActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void isloadAnswersFromInstalledPackagesThatTheServiceFound() {
		installGame();
		// Launching queued a JalvaToService start; until that service runs, isload answers 0 even
		// for an installed game.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(JalvaToService.class.getName(), started.getComponent().getClassName());
		assertEquals("0", android.isload(GAME));
		Robolectric.buildService(JalvaToService.class, started).create().startCommand(0, 1);
		assertEquals("1", android.isload(GAME));
		assertEquals("0", android.isload("com.example.missing"));
	}

	@Test
	public void startGameLaunchesTheInstalledGameOrAsksToInstall() {
		String link = "http://client.portal.example/game/app/startgame/" + GAME;
		// While the game is missing, the startgame link only shows a toast and starts no activity.
		links.onDownloadStart(link, "", "", "", 0);
		assertEquals("请您先下载安装游戏！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		installGame();
		links.onDownloadStart(link, "", "", "", 0);
		assertEquals(new ComponentName(GAME, GAME + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void challengeLinksWriteOneRowPerGameThenStartOrDownload() {
		installGame();
		String base = "http://client.portal.example/game/app/";
		// The link path packs cid_, package_ and url_ segments one after another; the start link
		// launches the installed game.
		links.onDownloadStart(base + "challengestart/cid_5package_" + GAME + "url_http://dl.example/t.apk", "", "", "", 0);
		assertEquals(GAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		links.onDownloadStart(base + "challengedownload/cid_9package_" + GAME + "url_http://dl.example/t.apk", "", "", "", 0);

		Cursor rows = new TomatoDBHelper(app).getReadableDatabase()
				.rawQuery("select challenge_id, game_package from challenge", null);
		// One row remains, holding the later id 9, so a second challenge for the same game
		// replaces the earlier row.
		assertEquals(1, rows.getCount());
		assertTrue(rows.moveToNext());
		assertEquals("9", rows.getString(0));
		assertEquals(GAME, rows.getString(1));
		rows.close();

		// One earlier queued service start is skipped. The next is the download request, whose
		// name is the last path segment of its url.
		shadowOf(app).getNextStartedService();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("start", download.getStringExtra("action"));
		assertEquals("t.apk", download.getStringExtra("name"));
		assertEquals("http://dl.example/t.apk", download.getStringExtra("url"));
	}
}
