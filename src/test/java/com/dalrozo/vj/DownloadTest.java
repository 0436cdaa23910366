package com.dalrozo.vj;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;

import com.dalrozo.vj.activity.CpaTaskInfoActivity;
import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.AdTaskInfo;
import com.dalrozo.vj.model.DownloadTask;
import com.dalrozo.vj.model.MessageUtil;
import com.dalrozo.vj.model.ProgressInfo;
import com.dalrozo.vj.utils.AppDownloader;
import com.dalrozo.vj.utils.DownloadService;
import com.dalrozo.vj.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** An app download through AppDownloader, DownloadService and the multi-block downloader. */
public class DownloadTest extends SdkTestSupport {

	CpaTaskInfoActivity detail;
	String apkUrl;

	/** Opens the app task's detail (the SD card present) and returns the server's APK bytes. */
	byte[] openDetail() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		init("vjcpa");
		QdiActivity wall = open(QdiActivity.class, new Intent());
		settle();
		detail = AppTaskTest.detail(wall, "每日单词");
		apkUrl = ((AdTaskInfo) detail.getIntent().getSerializableExtra("qdiAliad")).getTargetUrl();
		InputStream in = new URL(apkUrl).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; ) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/** Presses the download button and returns the service intent it sent. */
	Intent pressDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		view(detail, "downloadstate").performClick();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		return shadowOf(app).getNextStartedService();
	}

	/** Runs the download service as the system would and waits for the stored "downloaded" state. */
	static DownloadService download(Intent intent) throws Exception {
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> row() != null && row().getStatus() == 3);
		return service;
	}

	static DownloadTask row() {
		return DownloadDao.getInstance(RuntimeEnvironment.getApplication()).getByPackageName(AppTaskTest.WORDS);
	}

	static byte[] saved() throws Exception {
		return Files.readAllBytes(new File(row().getSavePath(), row().getFileName()).toPath());
	}

	@Test
	public void downloadSavesTheServersFileShowsProgressAndStartsInstall() throws Exception {
		byte[] sent = openDetail();
		DownloadService service = download(pressDownload());
		assertEquals("下载完成", AppTaskTest.button(detail));
		assertEquals(100, ((ProgressBar) view(detail, "progressbar")).getProgress());
		assertArrayEquals(sent, saved());
		Uri file = Uri.fromFile(new File(row().getSavePath(), row().getFileName()));
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(file, install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// back on the detail later: the stored state offers the install of the saved file
		CpaTaskInfoActivity again = open(CpaTaskInfoActivity.class, detail.getIntent());
		assertEquals("立即安装", AppTaskTest.button(again));
		view(again, "downloadstate").performClick();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(file, shadowOf(again).getNextStartedActivity().getData());
	}

	@Test
	public void downloadResumesFromTheStoredBlocks() throws Exception {
		byte[] sent = openDetail();
		// an earlier run stored its five blocks: the first and the (shorter) last finished, the second 100 bytes in
		int block = (sent.length + 4) / 5;
		byte[] expected = sent.clone();
		Arrays.fill(expected, 0, block + 100, (byte) 7);
		Arrays.fill(expected, 4 * block, sent.length, (byte) 7);
		byte[] tmp = expected.clone();
		Arrays.fill(tmp, block + 100, 4 * block, (byte) 0);
		File dir = new File(AppConfig.sdkDir + "download");
		dir.mkdirs();
		Files.write(new File(dir, AppTaskTest.WORDS + ".apk.tmp").toPath(), tmp);
		ArrayList<ProgressInfo> blocks = new ArrayList<ProgressInfo>();
		for (int i = 0; i < 5; i++) {
			ProgressInfo info = new ProgressInfo();
			info.setUrl(apkUrl);
			info.setBlock(i);
			info.setCount(i == 0 ? block : i == 1 ? 100 : i == 4 ? sent.length - 4 * block : 0);
			info.setState(i == 0 || i == 4 ? 1 : 0);
			blocks.add(info);
		}
		DownloadDao.getInstance(detail).insertThreadInfos(blocks);
		download(pressDownload());
		assertArrayEquals(expected, saved());
		assertTrue(DownloadDao.getInstance(detail).getThreadInfos(apkUrl).isEmpty());
	}

	/** A download that fails ends as failed, not stuck downloading (DownloadNotifier.run reports it). */
	@Test
	public void downloadThatFailsIsReportedAsFailed() throws Exception {
		openDetail();
		Intent intent = pressDownload();
		server.stop();
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		waitFor(() -> "当前下载的任务失败了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, row().getStatus());
		assertEquals("立即下载", AppTaskTest.button(detail));
		assertFalse(PrefUtils.isCurrentTask());
		// an offer without a download link fails while the download is set up
		DownloadDao.getInstance(detail).deleteByPackageName(AppTaskTest.WORDS);
		Robolectric.buildService(DownloadService.class, intent.putExtra("url", "")).create().startCommand(0, 1);
		waitFor(() -> row() != null && row().getStatus() == 4);
	}

	/** A request task (type 1) is sent at once, downloads do not wait behind it, and its retries keep its ad unit. */
	@Test
	public void requestTaskRunsBesideDownloadsAndRetriesUnderItsAdUnit() throws Exception {
		openDetail();
		Application app = RuntimeEnvironment.getApplication();
		Intent request = new Intent(app, DownloadService.class).putExtra("adunitid", "u1");
		AppDownloader.putDownloadExtras(request, server.url() + "/nosuch", 1, null, "GET", "report", null, null);
		Robolectric.buildService(DownloadService.class, request).create().startCommand(0, 1);
		download(pressDownload());
		String failed = MessageUtil.buildFrameworkFailedAction(app, "u1");
		waitFor(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
			return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> failed.equals(i.getAction()));
		});
	}
}
