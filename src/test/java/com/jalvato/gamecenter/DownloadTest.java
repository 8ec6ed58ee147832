/*
 * Runs the download path end to end against a local HttpServer that serves one fixed 65536-byte
 * file under any name. The server records each Range header and holds a part starting at byte 0
 * open after 32768 bytes until the gate latch opens. This lets a test catch a download half way,
 * pause it, and check the exact range asked for on resume. Tests drive DownloadService with start
 * and stop intents, inspect DownloadingItems and Downloader fields, and compare finished files
 * byte for byte. The last test drives DownLoadActivity's list.
 */
package com.jalvato.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvato.adapters.Dao;
import com.jalvato.adapters.Downloader;
import com.jalvato.adapters.DownloadingItems;
import com.jalvato.domain.DownloadLoadingChild;
import com.jalvato.service.DownloadService;
import com.jalvato.side.GameCenterMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Downloads from page links, pause and resume, and the download manager, against an HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Same folder as AppUtils' APK folder; the downloaded files are compared here.
	 */
	private static final String DIR = "/sdcard/JalvaTo/apkfile/";
	/**
	 * DATA is 65536 bytes, and the server pauses a part starting at 0 after the first HALF of
	 * them.
	 */
	private static final int HALF = 32 * 1024;
	private static final byte[] DATA = new byte[2 * HALF];
	/**
	 * Range headers in arrival order; the list is synchronized because server handler threads add
	 * to it.
	 */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * gate keeps a response from byte 0 waiting half way. firstPartServed opens once a request
	 * starting at byte 0 has been served or has failed.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);
	private final CountDownLatch firstPartServed = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private Application app;

	@Before
	public void serve() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// A fixed seed gives the same bytes in every test, so a byte written at a wrong offset
		// fails the file comparison.
		new Random(7).nextBytes(DATA);
		// These static collections outlive each test, so they are emptied first.
		DownloadingItems.downloaders.clear();
		DownloadingItems.childLoading.clear();
		// Port 0 picks a free port. A cached pool lets a response wait at the gate while other
		// requests are still served.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// "bytes=" has six characters, so "bytes=36864-65535" gives from 36864. Requests
			// without Range start at 0 and are not recorded.
			int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (range != null) {
				ranges.add(range);
			}
			// The length is the rest of the file from from, so the plain length request in
			// Downloader.init sees 65536 with status 200.
			exchange.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				// Only a ranged request from byte 0 waits at the gate, so a resumed request is
				// served straight through.
				if (range != null && from == 0) {
					// the first part of a new download waits at the gate half way
					out.write(DATA, 0, HALF);
					out.flush();
					// The wait is bounded, so a handler whose gate never opens is released after
					// 10 seconds.
					gate.await(10, TimeUnit.SECONDS);
					from = HALF;
				}
				out.write(DATA, from, DATA.length - from);
			} catch (IOException | InterruptedException e) {
				// the client went away
			} finally {
				// This counts down in finally, so the latch opens even when the client left early.
				if (range != null && range.startsWith("bytes=0-")) {
					firstPartServed.countDown();
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
	}

	@After
	public void stop() {
		// Opening the gate lets any handler still waiting finish before the server stops and the
		// files are removed.
		gate.countDown();
		server.stop(0);
		for (String name : new String[] { "game.apk", "pause.apk", "restart.apk", "done.apk" }) {
			new File(DIR + name).delete();
		}
	}

	/**
	 * Polls every 10 ms for up to 10 seconds and runs pending main-looper tasks each time, so work
	 * posted there, such as Downloader.finish, actually runs.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The URL puts the name under the server's /files/ path, so every name gets the same DATA.
	 */
	private Intent command(String action, String name) {
		return new Intent(app, DownloadService.class).putExtra("action", action)
				.putExtra("name", name).putExtra("url", base + name);
	}

	private CharSequence notificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
		// Same id that JalvaToPlatform posts under; a null result means the notification was
		// cancelled.
		Notification n = shadowOf(nm).getNotification(520530);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/**
	 * A page download link must ask for confirmation, start the service with action start, and
	 * write the whole file. Afterwards the map entry, the list row and the notification must all
	 * be gone.
	 */
	@Test
	public void pageLinkAsksThenDownloadsTheWholeFile() throws Exception {
		MainScreenTest.launch();
		shadowOf(GameCenterMain.gwv).getDownloadListener().onDownloadStart(base + "game.apk", "", "", "", 0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否下载？", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first started service is skipped; the one after it must be the start command.
		shadowOf(app).getNextStartedService();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("start", start.getStringExtra("action"));

		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		final Downloader downloader = DownloadingItems.downloaders.get(base + "game.apk");
		// The server stops after HALF bytes, so the download is caught mid-way in state 2
		// (DOWNLOADING) with the full length already known.
		waitFor(() -> downloader.loadedSize >= HALF);
		assertTrue(downloader.isdownloading());
		assertEquals(2, downloader.state);
		assertEquals(DATA.length, downloader.fileSize);
		assertEquals("1个游戏正在下载", notificationText().toString());
		// The latest broadcast must report this URL with exactly HALF bytes done.
		Intent progress = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("DOWNLOAD_RECEIVER", progress.getAction());
		assertEquals(base + "game.apk", progress.getStringExtra("url"));
		assertEquals(HALF, progress.getIntExtra("compeleteSize", 0));

		// Opening the gate lets the rest arrive. The map entry disappears only after finish has
		// run on the main looper.
		gate.countDown();
		waitFor(() -> !DownloadingItems.downloaders.containsKey(base + "game.apk"));
		assertArrayEquals(DATA, Files.readAllBytes(new File(DIR + "game.apk").toPath()));
		assertTrue(DownloadingItems.childLoading.isEmpty());
		assertNull(notificationText());
	}

	/** Starts a download, and pauses it half way; returns the position it stopped at. */
	private int startAndPause(ServiceController<DownloadService> service, String name) throws Exception {
		service.withIntent(command("start", name)).startCommand(0, 1);
		final Downloader downloader = DownloadingItems.downloaders.get(base + name);
		waitFor(() -> downloader.loadedSize >= HALF);
		// The stop arrives while the thread is blocked reading at the gate, and isdownloading
		// turns false at once.
		service.withIntent(command("stop", name)).startCommand(0, 2);
		assertFalse(downloader.isdownloading());
		// Opening the gate ends that read. The thread writes the chunk it received, saves it, sees
		// the paused state and exits.
		gate.countDown();
		assertTrue(firstPartServed.await(10, TimeUnit.SECONDS));
		// The sleep gives the thread time to store its last chunk in Dao before the totals are
		// compared.
		Thread.sleep(300);
		int saved = downloader.loadedSize;
		assertTrue(saved < DATA.length);
		// A new Dao reads what the database holds rather than memory. With one part, row 0 carries
		// all the progress.
		assertEquals(saved, new Dao(app).getInfos(base + name).get(0)[3]);
		return saved;
	}

	/**
	 * A stop for a download that was never started must do no harm. Starting a paused download
	 * must resume it and complete the file.
	 */
	@Test
	public void stopPausesAndStartAgainAsksOnlyForTheRest() throws Exception {
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		service.withIntent(command("stop", "pause.apk")).startCommand(0, 1);
		int saved = startAndPause(service, "pause.apk");
		service.withIntent(command("start", "pause.apk")).startCommand(0, 3);
		waitFor(() -> DownloadingItems.downloaders.isEmpty());
		// Entry 0 is the first request from byte 0, so entry 1 is the resume, running from the
		// saved count to the last byte: with 36864 saved it is "bytes=36864-65535".
		assertEquals("bytes=" + saved + "-" + (DATA.length - 1), ranges.get(1));
		assertArrayEquals(DATA, Files.readAllBytes(new File(DIR + "pause.apk").toPath()));
	}

	@Test
	public void afterARestartTheDownloadResumesFromWhatDaoSaved() throws Exception {
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		int saved = startAndPause(service, "restart.apk");
		// Destroying the service and emptying the statics leaves only the database, as after a
		// process restart.
		service.destroy();
		DownloadingItems.downloaders.clear();
		DownloadingItems.childLoading.clear();

		Robolectric.buildService(DownloadService.class, command("start", "restart.apk")).create().startCommand(0, 1);
		waitFor(() -> DownloadingItems.downloaders.isEmpty());
		assertEquals("bytes=" + saved + "-" + (DATA.length - 1), ranges.get(1));
		assertArrayEquals(DATA, Files.readAllBytes(new File(DIR + "restart.apk").toPath()));
	}

	@Test
	public void aNameThatEscapesTheFolderIsDropped() {
		// A name with ../ would place the file outside the APK folder; the service must register
		// nothing and write nothing there.
		Robolectric.buildService(DownloadService.class, command("start", "../x.apk")).create().startCommand(0, 1);
		assertTrue(DownloadingItems.downloaders.isEmpty());
		assertTrue(DownloadingItems.childLoading.isEmpty());
		assertFalse(new File("/sdcard/JalvaTo/x.apk").exists());
	}

	@Test
	public void managerListsDownloadsAndActsOnThem() throws Exception {
		new File(DIR).mkdirs();
		// A 1 MiB finished file, which the manager must list as "1.00 M".
		Files.write(new File(DIR + "done.apk").toPath(), new byte[1024 * 1024]);
		String url = base + "pause.apk";
		// A Downloader set by hand to 1 MiB of 2 MiB in state 2, with a type "0" row, gives the
		// manager a running download without any network traffic.
		Downloader downloader = new Downloader(url, DIR + "pause.apk", 1, app, new Dao(app));
		downloader.fileSize = 2 * 1024 * 1024;
		downloader.loadedSize = 1024 * 1024;
		downloader.state = 2;
		DownloadLoadingChild item = new DownloadLoadingChild();
		item.setName("pause.apk");
		item.setUrl(url);
		item.setType("0");
		DownloadingItems.childLoading.add(item);
		DownloadingItems.downloaders.put(url, downloader);

		DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.download_expandable_list);
		// The test expects the downloading row at list position 1 and the finished file at
		// position 3.
		View loading = list.getChildAt(1);
		assertEquals("pause.apk", ((TextView) loading.findViewById(R.id.download_child_name_loading)).getText().toString());
		TextView size = (TextView) loading.findViewById(R.id.download_child_size_txt);
		assertEquals("1.00 M/ 2.00 M", size.getText().toString());
		// A progress broadcast of 1572864 bytes must move the bar and change the text to 1.50 M of
		// 2.00 M.
		activity.sendBroadcast(new Intent("DOWNLOAD_RECEIVER").putExtra("url", url).putExtra("compeleteSize", 1536 * 1024));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1536 * 1024, ((ProgressBar) loading.findViewById(R.id.download_pb)).getProgress());
		assertEquals("1.50 M/ 2.00 M", size.getText().toString());

		// Clicking a running row sends stop; once state is 3 (PAUSE), the same click sends start.
		list.performItemClick(loading, 1, 0);
		assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("action"));
		downloader.state = 3;
		list.performItemClick(loading, 1, 0);
		assertEquals("start", shadowOf(app).getNextStartedService().getStringExtra("action"));

		View done = list.getChildAt(3);
		assertEquals("1.00 M", ((TextView) done.findViewById(R.id.download_child_size_txt)).getText().toString());
		// Clicking a finished file must produce the install intent that AppUtils.installApk
		// builds.
		list.performItemClick(done, 3, 0);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(DIR + "done.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// A long click asks before deleting, and confirming removes the file from disk.
		list.getOnItemLongClickListener().onItemLongClick(list, done, 3, 0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否【删除】?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(DIR + "done.apk").exists());

		// With state back at 2, leaving the manager and stopping a second instance of it must
		// leave the notification counting one download.
		downloader.state = 2;
		activity.findViewById(R.id.main_top_back_bt).performClick();
		assertTrue(activity.isFinishing());
		Robolectric.buildActivity(DownLoadActivity.class).setup().pause().stop();
		assertEquals("1个游戏正在下载", notificationText().toString());
	}
}
