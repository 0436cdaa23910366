package com.dalrozo.vj;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalrozo.vj.activity.CpaTaskInfoActivity;
import com.dalrozo.vj.activity.MyincomeActivity;
import com.dalrozo.vj.activity.PublishNeedBackActivity;
import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.activity.TaskCenterPageActivity;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJAppidStatus;
import com.dalrozo.vj.model.AdTaskInfo;
import com.dalrozo.vj.model.TaskInfo;
import com.dalrozo.vj.view.PullListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task wall in its three ad modes, paging, pull to refresh, the footer prompt, back. */
public class TaskWallTest extends SdkTestSupport {

	private final List<Integer> statuses = new ArrayList<Integer>();

	/** Host init (with the footer flag), then the wall opened with a plain Intent, waited on until it lists rows. */
	private QdiActivity openWall(String appId, boolean footer) throws Exception {
		statuses.clear();
		IVJAPI api = new IVJAPI();
		api.setAppid(appId);
		api.setGameid("game1");
		api.setFooterDisplay(footer);
		api.init(RuntimeEnvironment.getApplication(), new IVJAppidStatus() {
			@Override
			public void appidStatus(int s) {
				statuses.add(s);
			}
		});
		waitFor(() -> statuses.contains(IVJAPI.VJ_SUCCESS));
		QdiActivity wall = open(QdiActivity.class, new Intent(RuntimeEnvironment.getApplication(), QdiActivity.class));
		waitFor(() -> rows(list(wall)) > 0);
		return wall;
	}

	static PullListView list(QdiActivity wall) {
		return (PullListView) view(wall, "listview");
	}

	private static int rows(PullListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(PullListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static View footer(PullListView list) {
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static void scroll(PullListView list, int dy) {
		for (int i = 0; i < 30; i++) {
			list.scrollListBy(dy);
		}
	}

	/** The user scrolls to the bottom and stops there. */
	private static void scrollToEnd(PullListView list) {
		scroll(list, 200);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The user pulls the list's top down and lets go. */
	private static void pull(PullListView list) {
		scroll(list, -200);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void shareWallListsPagesRefreshesAndCloses() throws Exception {
		QdiActivity wall = openWall("vjshare", true);
		PullListView list = list(wall);
		assertEquals("免费获取收益", ((TextView) view(wall, "title")).getText().toString());
		assertEquals(10, rows(list));
		assertTrue(texts(row(list, 0)).contains("春季新品发布会"));
		assertTrue(texts(footer(list)).contains("意见反馈 / 我要投放"));

		// isNextPage "1": scrolling to the end adds page 2; then none is left and no request goes out
		scrollToEnd(list);
		waitFor(() -> rows(list) == 12);
		assertTrue(texts(row(list, 10)).contains("摄影入门课"));
		scrollToEnd(list);
		assertEquals(12, rows(list));
		assertTrue(texts(footer(list)).startsWith("加载完成|"));

		// pull to refresh goes back to page 1; a failed load-more keeps the rows and shows footer state 2
		pull(list);
		waitFor(() -> rows(list) == 10);
		server.stop();
		scrollToEnd(list);
		waitFor(() -> texts(footer(list)).startsWith("加载失败，上拉重试|"));
		assertEquals(10, rows(list));
		assertEquals("网络连接不稳定，请稍后再试", ShadowToast.getTextOfLatestToast());

		// tap a row → its detail; income strip → income; footer prompt → feedback screen
		list.performItemClick(row(list, 2), 3, 3);
		Intent detail = shadowOf(wall).getNextStartedActivity();
		assertEquals(TaskCenterPageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("城市美食地图", ((TaskInfo) detail.getSerializableExtra("qdidata")).getTitle());
		view(wall, "list").performClick();
		assertEquals(MyincomeActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		((ViewGroup) footer(list)).getChildAt(1).performClick();
		assertEquals(PublishNeedBackActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());

		view(wall, "back").performClick();
		assertTrue(wall.isFinishing());
		assertEquals(Arrays.asList(IVJAPI.VJ_SUCCESS, IVJAPI.VJ_ON_PRESENT, IVJAPI.VJ_CLOSE), statuses);
	}

	@Test
	public void cpaAndMixedModesListTheirRowsAndMoreAds() throws Exception {
		PullListView cpa = list(openWall("vjcpa", true));
		waitFor(() -> rows(cpa) == 15);
		String cpaTexts = texts(cpa);
		assertTrue(cpaTexts.contains("随手便签") && cpaTexts.contains("Offer 10") && !cpaTexts.contains("春季新品发布会"));
		// a row recycled from 随手便签 (two profile lines) for 相册管家 (one) drops the old second line
		assertFalse(texts(cpa.getAdapter().getView(2, row(cpa, 0), cpa)).contains("已有百万用户"));

		// mixed, footer prompt turned off by the host: two app rows with "more ads", then the share tasks
		QdiActivity wall = openWall("vjmixed", false);
		PullListView list = list(wall);
		waitFor(() -> rows(list) == 14);
		assertFalse(texts(footer(list)).contains("意见反馈"));
		View second = row(list, 1);
		assertTrue(texts(second).contains("相册管家|") && texts(second).contains("更多应用任务 ›"));
		assertTrue(texts(row(list, 2)).contains("春季新品发布会"));
		assertFalse(texts(list.getAdapter().getView(2, row(list, 0), list)).contains("已有百万用户"));
		list.performItemClick(second, 2, 2);
		Intent app = shadowOf(wall).getNextStartedActivity();
		assertEquals(CpaTaskInfoActivity.class.getName(), app.getComponent().getClassName());
		assertEquals("相册管家", ((AdTaskInfo) app.getSerializableExtra("qdiAliad")).getTitle());

		second.findViewById(R.id.taska_more).performClick();
		assertEquals(22, rows(list));
		assertTrue(texts(row(list, 9)).contains("Offer 3"));
	}
}
