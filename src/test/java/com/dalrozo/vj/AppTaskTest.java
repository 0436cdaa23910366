/*
 * Robolectric tests of the app task detail screen opened from the task wall. They cover the texts
 * it shows, the button text for each stored download status, a download through the ad SDK, and
 * the installed-app path. On that path a package-added broadcast starts a count-down service, and
 * the end of the count-down credits the reward. Helpers tap a wall row by title, read the button,
 * mark a package as installed with a launcher activity, and store a download row with a status.
 * Tests that use ShortCountDown instrument the utils package so the shadow applies to
 * CountDownTask.
 */
package com.dalrozo.vj;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrozo.vj.activity.CpaTaskInfoActivity;
import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.AdTaskInfo;
import com.dalrozo.vj.model.DownloadTask;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.CountDownTask;
import com.dalrozo.vj.utils.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The app task detail, the ad-SDK app, the installed app's count-down and reward. */
public class AppTaskTest extends SdkTestSupport {

	static final String WORDS = "com.example.words";

	/**
	 * Calls init with app id vjcpa, opens the wall and settles pending work so the list is filled
	 * before rows are looked up.
	 */
	QdiActivity wall() throws Exception {
		init("vjcpa");
		QdiActivity wall = open(QdiActivity.class, new Intent());
		settle();
		return wall;
	}

	/** Taps the list row of the app task with this title and opens its detail. */
	static CpaTaskInfoActivity detail(QdiActivity wall, String title) throws Exception {
		ListView list = (ListView) view(wall, "listview");
		// Scans adapter items rather than visible children, so rows off screen are found too; the
		// first item whose title matches is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof AdTaskInfo && title.equals(((AdTaskInfo) item).getTitle())) {
				list.performItemClick(null, i, 0);
				return openNext(wall);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * The download button shows its state as text, and the tests compare that text.
	 */
	static String button(CpaTaskInfoActivity detail) {
		return ((TextView) view(detail, "downloadstate")).getText().toString();
	}

	/** The device's part: the package is installed and has a launcher activity. */
	static void install(String pkg) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// A component answering MAIN with LAUNCHER lets the installed package be launched through
		// a launcher intent; the activity name only needs to be unique within the package.
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	static void store(String pkg, String extra, int status) {
		DownloadTask row = new DownloadTask();
		row.setPackageName(pkg);
		row.setExtraData(extra);
		DownloadDao dao = DownloadDao.getInstance(RuntimeEnvironment.getApplication());
		// updateStatus addresses the row by package name, so it comes after the insert.
		dao.insert(row);
		dao.updateStatus(pkg, status);
	}

	@Test
	public void appDetailShowsStepsRewardLevelsAndDownloadButton() throws Exception {
		CpaTaskInfoActivity detail = detail(wall(), "每日单词");
		// The whole rendered text is passed as the failure message, so a missing substring shows
		// what was there; the |-joined sequence also fixes the order of the visible texts.
		assertTrue(texts(detail), texts(detail).contains("每日单词|42.4KB|每天十个单词|轻松背单词|奖励：+|1.00|元|"
				+ "任务步骤|奖励阶段|1|下载安装|2|打开体验3分钟|注：连续三天打开有额外奖励|应用介绍|每天背十个单词。|立即下载|"));
		// After tapping task12 the screen must show the three reward levels with their amounts.
		view(detail, "task12").performClick();
		assertTrue(texts(detail), texts(detail).contains("1|安装并体验3分钟|+1.00|2|第二天打开体验|+0.50|3|第三天打开体验|+0.30|"));
	}

	@Test
	public void returningToTheDetailKeepsOneDownloadReceiver() throws Exception {
		Intent words = detail(wall(), "每日单词").getIntent();
		ActivityController<CpaTaskInfoActivity> detail = Robolectric.buildActivity(CpaTaskInfoActivity.class, words).setup();
		// The receiver count right after setup is the baseline; two pause/resume rounds must leave
		// it unchanged, so each resume must not add a second receiver.
		int registered = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		detail.pause().resume().pause().resume();
		assertEquals(registered, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	public void buttonFollowsStoredDownloadState() throws Exception {
		QdiActivity wall = wall();
		Intent words = detail(wall, "每日单词").getIntent(), weather = detail(wall, "天气早知道").getIntent();
		DownloadDao dao = DownloadDao.getInstance(wall);
		// Indexed by status: 1 downloading, 3 downloaded, 4 failed, 5 installed; for example
		// status 3 expects the install text. Indices 0 and 2 are not used.
		String[] shown = { "", "下载中", "", "立即安装", "立即下载", "继续体验" };
		for (int status : new int[] { 1, 3, 4, 5 }) {
			// Each pass stores a fresh row for the same package; the screen drops the row for
			// statuses 1 and 4 and keeps it for 3 and 5.
			store(WORDS, "pb", status);
			assertEquals(shown[status], button(open(CpaTaskInfoActivity.class, words)));
			// a downloading row with no current task and a failed row are dropped
			assertEquals(status == 1 || status == 4, dao.getByPackageName(WORDS) == null);
		}
		// This toast comes from the status 5 pass, the last one in the loop.
		assertEquals("体验时间还不够哦，请点击继续体验3分钟后即获得奖励", ShadowToast.getTextOfLatestToast());
		// an "open" task with no row
		assertEquals("打开", button(open(CpaTaskInfoActivity.class, weather)));
	}

	@Test
	public void adSdkAppDownloadsAndInstallsThroughTheAdSdk() throws Exception {
		QdiActivity wall = wall();
		CpaTaskInfoActivity detail = detail(wall, "Offer 2");
		assertEquals("立即下载", button(detail));
		view(detail, "downloadstate").performClick();
		// Each poll idles the main looper for 100 ms so posted progress updates run until the
		// button reaches 100%.
		waitFor(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return button(detail).equals("下载中100%");
		});
		assertEquals(100, ((ProgressBar) view(detail, "progressbar")).getProgress());
		// A further 200 ms of main-looper time lets the finished download hide the progress bar.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.INVISIBLE, view(detail, "progressbar").getVisibility());
		// the installed flag: the task shows as in progress from then on
		open(CpaTaskInfoActivity.class, detail.getIntent());
		// Reopening the task now gives only the in-progress toast, which is read as the latest
		// toast.
		assertEquals("任务进行中，返回列表刷新", ShadowToast.getTextOfLatestToast());
	}

	/** The service's CountDownTask ticks 180 s on a java.util.Timer: this starts it with the last second left. */
	@Implements(CountDownTask.class)
	public static class ShortCountDown {
		@RealObject
		CountDownTask real;

		@Implementation
		protected void start() throws Exception {
			// Sets the remaining seconds on the real object through reflection before the real
			// start runs.
			Field seconds = CountDownTask.class.getDeclaredField("countdownSeconds");
			seconds.setAccessible(true);
			seconds.setInt(real, 1);
			// The @Direct reflector call runs CountDownTask's own start and bypasses this shadow,
			// so it does not recurse.
			reflector(Start.class, real).start();
		}
	}

	@ForType(CountDownTask.class)
	interface Start {
		@Direct
		void start();
	}

	@Test
	@Config(instrumentedPackages = "com.dalrozo.vj.utils", shadows = ShortCountDown.class)
	public void installedAppCountsDownAndCreditsItsReward() throws Exception {
		QdiActivity wall = wall();
		CpaTaskInfoActivity detail = detail(wall, "每日单词");
		Application app = RuntimeEnvironment.getApplication();
		// The row's extra data is the task's pb key from the detail intent, and status 3 marks it
		// downloaded, as after a real download.
		store(WORDS, ((AdTaskInfo) detail.getIntent().getSerializableExtra("qdiAliad")).getPbKey(), 3);
		install(WORDS);
		// Robolectric registers manifest receivers by action only (no data scheme), so deliver as the system would
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED))) {
			// The package: URI carries the installed package name after the scheme.
			r.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WORDS)));
		}
		settle();
		DownloadDao dao = DownloadDao.getInstance(app);
		// Status 5 shows the install was recorded; the app is then launched and the count-down
		// service is requested.
		assertEquals(5, dao.getByPackageName(WORDS).getStatus());
		assertEquals(WORDS, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		Intent countDown = shadowOf(app).getNextStartedService();
		assertTrue(countDown.getBooleanExtra("countDown", false));
		// Robolectric only records startService calls, so the recorded intent is run here by hand.
		DownloadService service = Robolectric.buildService(DownloadService.class, countDown).create().startCommand(0, 1).get();
		assertTrue(service.countDownPackages.contains(WORDS));
		// With one second left the count-down ends quickly, and the detail screen finishes itself.
		waitFor(() -> detail.isFinishing());
		assertTrue(service.countDownPackages.isEmpty());
		assertEquals("任务完成了", ShadowToast.getTextOfLatestToast());
		assertNull(dao.getByPackageName(WORDS));
		// Hands the detail's result back to the wall as onActivityResult would, so the wall
		// reloads and shows the credited row.
		shadowOf(wall).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		waitFor(() -> texts(wall).contains("每日单词|42.4KB|每天十个单词|轻松背单词|+0.50元|"));
		final JSONObject[] log = { null };
		// Reads the cash log from the server to confirm that the reward was credited there and not
		// only shown on screen.
		new ApiClient().requestCashLog(app, "1", "30", new ApiClient.ApiCallback<JSONObject>() {
			public void onSuccess(JSONObject o, boolean cache) { log[0] = o; }
			public void onError(String code, String msg) {}
			public void onFailure(HttpException e, String msg) {}
		});
		waitFor(() -> log[0] != null);
		assertEquals("1.00", log[0].getJSONObject("rev_data").getString("total_rev"));
	}

	/** A report that cannot reach the server counts as a failed try: after three the task ends as failed. */
	@Test
	@Config(instrumentedPackages = "com.dalrozo.vj.utils", shadows = ShortCountDown.class)
	public void countDownReportThatCannotReachTheServerEndsAsFailed() throws Exception {
		store(WORDS, "pb", 5);
		// With the server stopped every report fails to connect; the trailing 3 in the toast is
		// the number of failed tries.
		server.stop();
		Intent countDown = new Intent().putExtra("countDown", true).putExtra("packageName", WORDS);
		DownloadService service = Robolectric.buildService(DownloadService.class, countDown).create().startCommand(0, 1).get();
		waitFor(() -> service.countDownPackages.isEmpty());
		assertEquals("任务完成了 上报失败了3", ShadowToast.getTextOfLatestToast());
		assertNull(DownloadDao.getInstance(service).getByPackageName(WORDS));
	}

	@Test
	public void continuingAnInstalledAppTaskLaunchesItAndStartsTheCountDown() throws Exception {
		// The row and the installed package exist before the wall opens, so the detail starts with
		// the continue text.
		store(WORDS, "pb", 5);
		install(WORDS);
		CpaTaskInfoActivity detail = detail(wall(), "每日单词");
		assertEquals("继续体验", button(detail));
		view(detail, "downloadstate").performClick();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(WORDS, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		// The service start follows the app launch, so the test waits for it rather than expecting
		// it at once.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent countDown = shadowOf(app).getNextStartedService();
		assertTrue(countDown.getBooleanExtra("countDown", false));
		assertEquals(WORDS, countDown.getStringExtra("packageName"));
	}
}
