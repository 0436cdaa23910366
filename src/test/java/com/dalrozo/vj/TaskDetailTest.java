package com.dalrozo.vj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.activity.TaskCenterPageActivity;
import com.dalrozo.vj.activity.TaskInfoActivity;
import com.dalrozo.vj.view.PullListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A share task's detail (its rewards, "read") and its task page (web page, rewards, share). */
public class TaskDetailTest extends SdkTestSupport {

	private QdiActivity wall;

	private void openShareWall() throws Exception {
		init("vjshare");
		wall = open(QdiActivity.class, new Intent(RuntimeEnvironment.getApplication(), QdiActivity.class));
		waitFor(() -> TaskWallTest.list(wall).getCount() > 2);
	}

	/** Taps the wall's row i and opens the share task detail it starts. */
	private TaskCenterPageActivity detail(int i) throws Exception {
		PullListView list = TaskWallTest.list(wall);
		list.performItemClick(null, i + 1, i + 1);
		return openNext(wall);
	}

	/** Presses the detail's "read" and opens the task page it starts. */
	private static TaskInfoActivity page(TaskCenterPageActivity detail) throws Exception {
		view(detail, "linear_read").performClick();
		return openNext(detail);
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	@Test
	public void detailShowsRewardsAndReadOpensTheTaskPage() throws Exception {
		openShareWall();
		TaskCenterPageActivity detail = detail(0);
		assertEquals("春季新品发布会", text(detail, "taski_title"));
		assertTrue(texts(view(detail, "taski_linear_browse")).contains("0.30|元|浏览奖励：|0.02|元/次|"));
		assertTrue(text(detail, "tv_browse1").startsWith("首次转发后好友点击满10次"));
		// the task's icon, served by the stand-in, replaces the ic_stub placeholder
		ImageView head = (ImageView) view(detail, "taski_headimg");
		Bitmap stub = ((BitmapDrawable) detail.getResources().getDrawable(R.drawable.ic_stub)).getBitmap();
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap() != stub);

		TaskInfoActivity page = page(detail);
		assertEquals(server.url() + "/page/s101", shadowOf((WebView) view(page, "webview")).getLastLoadedUrl());
		assertTrue(texts(view(page, "head_share")).startsWith("转发奖励：|0.30|元|浏览奖励：|0.02|元/次|等级加成 +|5%|立即转发|"));
		view(page, "head_share").performClick();
		assertEquals(View.VISIBLE, view(page, "bottom").getVisibility());
	}

	@Test
	public void timeTasksSharedTasksAndUnpaidTasksShowTheirOwnRewards() throws Exception {
		openShareWall();
		// time-slot task: per-view award, and the highest reward when it has no share reward
		TaskCenterPageActivity timed = detail(1);
		assertTrue(texts(view(timed, "taski_linear_time")).contains("0.10|元/次|最高收益:|3.00|元|"));
		assertEquals("每天9:00-21:00转发有效", text(timed, "tv_award1"));
		assertTrue(text(timed, "tv_award2").startsWith("此任务转发后规定好友点击满20次"));
		assertTrue(texts(view(detail(5), "taski_linear_time")).contains("转发奖励:|0.40|元|"));

		// already shared: "share again"; no-reward task: rewards blank, "friendly share"
		assertEquals("再分享", text(page(detail(2)), "share"));
		TaskInfoActivity unpaid = page(detail(8));
		assertEquals("友情转发", text(unpaid, "share"));
		assertEquals("", text(unpaid, "share_reveune") + text(unpaid, "browser_reward"));
	}
}
