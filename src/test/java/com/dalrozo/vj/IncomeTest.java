package com.dalrozo.vj;

import android.content.Intent;
import android.view.View;

import com.dalrozo.vj.activity.LevelExplainActivity;
import com.dalrozo.vj.activity.MyincomeActivity;
import com.dalrozo.vj.activity.WithDrawalActivity;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The income screen in both layouts and the level explanation. */
public class IncomeTest extends SdkTestSupport {

	/** Shares known tasks through IVJAPI.shared, as a host reports them, so the user has income. */
	static void earn(String... ads) throws Exception {
		// A one-slot array lets the anonymous callback count answers. Only succee counts, so a
		// failed share leaves the count short and waitFor fails after its 200 tries.
		final int[] done = { 0 };
		for (String ad : ads) {
			IVJAPI.shared(RuntimeEnvironment.getApplication(), ad, "1", new IVJData() {
				public void succee(JSONObject data) {
					done[0]++;
				}

				public void fault(String code, String message) {
				}
			});
		}
		// Waits for one success per ad given, so a duplicate ad must succeed each time too.
		waitFor(() -> done[0] == ads.length);
	}

	@Test
	public void fullLayoutShowsIdLevelTotalsAndRecords() throws Exception {
		init("vjshare");
		// These four tasks give 1.15 in all. Experience reads as 115, a hundred per unit of cash,
		// and 115 plus the 185 still needed puts the next level at 300.
		earn("s101", "s106", "s104", "s103");
		MyincomeActivity screen = open(MyincomeActivity.class, new Intent());
		waitFor(() -> texts(screen).contains("Lv1"));
		String shown = texts(screen);
		assertTrue(shown, shown.contains("用户ID：10001|Lv1|增加1%收益奖励|"));
		assertTrue(shown, shown.contains("经验值：|115|再获得185经验可升级|"));
		assertTrue(shown, shown.contains("可提现：|1.15|　累计收益：|1.15|"));
		assertTrue(shown, shown.contains("春季新品发布会|"));
		assertTrue(shown, shown.contains("夜跑打卡活动|"));
		assertTrue(shown, shown.contains("+0.40|"));
		view(screen, "withdrawal").performClick();
		assertEquals(WithDrawalActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void halfLayoutShowsLevelAndRecordsWithoutTotals() throws Exception {
		init("vjmixed");
		// One task gives 0.15 and 15 experience; 15 plus 85 reaches the 100 that the level
		// explanation names for leaving Lv0.
		earn("s105");
		MyincomeActivity screen = open(MyincomeActivity.class, new Intent());
		waitFor(() -> texts(screen).contains("Lv0"));
		String shown = texts(screen);
		assertTrue(shown, shown.contains("用户ID：10001|Lv0|升级后有额外奖励|"));
		assertTrue(shown, shown.contains("经验值：|15|再获得85经验可升级|"));
		assertTrue(shown, shown.contains("早餐搭配指南|"));
		assertTrue(shown, shown.contains("+0.15|"));
		// Only the totals strip is absent here; the ID, level and records still show.
		assertFalse(shown, shown.contains("累计收益"));
	}

	@Test
	public void levelExplanationListsLevelsAndSwitchesTabs() throws Exception {
		init("vjshare");
		MyincomeActivity income = open(MyincomeActivity.class, new Intent());
		view(income, "level_explain").performClick();
		LevelExplainActivity screen = openNext(income);
		waitFor(() -> texts(screen).contains("满50000"));
		String shown = texts(screen);
		assertTrue(shown, shown.contains("特权：任务收益增加1%|升级条件：经验值满100|"));
		assertTrue(shown, shown.contains("特权：任务收益增加10%|升级条件：经验值满50000|"));
		// Both panels are fetched before the clicks so the same views are checked after each
		// switch; each tab shows its own panel and hides the other.
		View levels = view(screen, "level_value"), experience = view(screen, "empirical_value");
		view(screen, "experience_explain").performClick();
		assertEquals(View.GONE, levels.getVisibility());
		assertEquals(View.VISIBLE, experience.getVisibility());
		view(screen, "level_explain").performClick();
		assertEquals(View.VISIBLE, levels.getVisibility());
		assertEquals(View.GONE, experience.getVisibility());
	}
}
