/*
 * Covers the withdrawal hub, the withdraw screens it opens and the withdrawal log. Most tests earn
 * 1.15 through IncomeTest.earn after init and then open a screen; hub waits until the minimum
 * amounts have loaded, and toast waits for a given toast text, since answers arrive off the main
 * thread. logDecodesTypeAndStatus needs no server and feeds parsed records straight to the log
 * adapter.
 */
package com.dalrozo.vj;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrozo.vj.activity.CuserwitLogActivity;
import com.dalrozo.vj.activity.TiXianAActivity;
import com.dalrozo.vj.activity.TiXianPActivity;
import com.dalrozo.vj.activity.TiXianQActivity;
import com.dalrozo.vj.activity.WithDrawalActivity;
import com.dalrozo.vj.adapter.WithdrawLogAdapter;
import com.dalrozo.vj.model.WithdrawRecord;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The withdrawal hub, the three withdraw screens and the withdrawal log. */
public class WithdrawTest extends SdkTestSupport {

	private WithDrawalActivity hub() throws Exception {
		WithDrawalActivity hub = open(WithDrawalActivity.class, new Intent());
		// The minimums end in this text, so its presence shows the hub's data has arrived.
		waitFor(() -> texts(hub).contains("元起"));
		return hub;
	}

	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void tap(View v) {
		// Sends a real down and up through the view's touch handling, as a finger would, and idles
		// the looper so the click runs before the next tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void hubShowsBalanceAndMinimumsAndOpensEachWay() throws Exception {
		init("vjshare");
		IncomeTest.earn("s101", "s106", "s104", "s103");
		WithDrawalActivity hub = hub();
		// The balance 1.15 comes from the four earned tasks, and each way lists its minimum.
		assertTrue(texts(hub), texts(hub).contains("当前余额（元）|1.15|支付宝 ›|10元起|手机话费 ›|5元起|QQ币 ›|1元起|"));
		String[][] ways = { { "r_alipay", TiXianAActivity.class.getName() }, { "r_phone", TiXianPActivity.class.getName() },
				{ "r_q", TiXianQActivity.class.getName() }, { "rawalrecord", CuserwitLogActivity.class.getName() } };
		for (String[] way : ways) {
			view(hub, way[0]).performClick();
			Intent next = shadowOf(hub).getNextStartedActivity();
			assertEquals(way[1], next.getComponent().getClassName());
			// Every withdraw screen gets the balance as curcash; the log gets no extra.
			assertEquals(way[0].equals("rawalrecord") ? null : "1.15", next.getStringExtra("curcash"));
		}
	}

	@Test
	public void qqCoinsWithdrawalOfTheChosenAmountIsDeducted() throws Exception {
		init("vjshare");
		IncomeTest.earn("s101", "s106", "s104", "s103");
		WithDrawalActivity hub = hub();
		view(hub, "r_q").performClick();
		TiXianQActivity screen = openNext(hub);
		GridView amounts = (GridView) view(screen, "recyclerview");
		waitFor(() -> amounts.getAdapter() != null);
		assertTrue(texts(screen), texts(screen).contains("1元|5元|10元|20元|需消费：1元|"));
		// Picking the second amount changes the cost line to 5; the first is then picked back, so
		// 1 is withdrawn.
		amounts.performItemClick(null, 1, 1);
		assertTrue(texts(screen), texts(screen).contains("需消费：5元|"));
		amounts.performItemClick(null, 0, 0);
		((EditText) view(screen, "qq")).setText("123456");
		// a second tap before the answer sends nothing more
		tap(view(screen, "submit"));
		// This second tap comes before any answer; only one toast is shown in all, so only one
		// request went out.
		tap(view(screen, "submit"));
		toast("提交成功");
		settle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(screen.isFinishing());
		WithDrawalActivity after = hub();
		// 1.15 less the 1 withdrawn leaves 0.15.
		assertTrue(texts(after), texts(after).contains("|0.15|"));
	}

	@Test
	public void logShowsWithdrawalsAfterPullToRefresh() throws Exception {
		init("vjshare");
		IncomeTest.earn("s101", "s106", "s104", "s103");
		CuserwitLogActivity log = open(CuserwitLogActivity.class, new Intent());
		// Waits for the log's loading dialog to close, so its first load is over before the
		// withdrawal is made and the list pulled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		final boolean[] done = { false };
		// The withdrawal goes straight through ApiClient, so the open log only shows it after a
		// refresh.
		new ApiClient().requestWithdraw(RuntimeEnvironment.getApplication(), "1", "1", "", "123456", "", "", new ApiClient.ApiCallback<JSONObject>() {
			public void onSuccess(JSONObject json, boolean cache) {
				done[0] = true;
			}

			public void onError(String code, String msg) {
			}

			public void onFailure(HttpException e, String s) {
			}
		});
		waitFor(() -> done[0]);
		ListView list = (ListView) view(log, "listview");
		long t = SystemClock.uptimeMillis();
		// Dragging down from near the top of the list triggers the pull to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> texts(log).contains("进行中"));
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
		// The new record reads as Q币 of 1.00, dated today and still in progress; the time part may
		// be any eight digits and colons.
		assertTrue(texts(log), texts(log).matches(".*提现记录\\|下拉刷新\\|Q币\\|" + today + " [0-9:]{8}\\|1.00\\|进行中\\|.*"));
	}

	@Test
	public void emptyFieldsAndBalanceAreCheckedBeforeTheServerAnswers() throws Exception {
		init("vjshare");
		TiXianAActivity screen = open(TiXianAActivity.class, new Intent().putExtra("curcash", "1.15"));
		waitFor(() -> texts(screen).contains("100元"));
		view(screen, "submit").performClick();
		// Checks run in order, payee, then account, then balance, each stopping the submit with
		// its own toast.
		toast("收款人不能为空");
		((EditText) view(screen, "username")).setText("张三");
		view(screen, "submit").performClick();
		toast("账号不能为空");
		((EditText) view(screen, "account")).setText("zs@example.com");
		view(screen, "submit").performClick();
		// A balance of 1.15 is below the 10 yuan Alipay minimum shown on the hub.
		toast("余额不足");
		// a stale balance passes the screen's check; the server refuses the 10 yuan it does not hold
		TiXianAActivity stale = open(TiXianAActivity.class, new Intent().putExtra("curcash", "100"));
		waitFor(() -> texts(stale).contains("100元"));
		((EditText) view(stale, "username")).setText("张三");
		((EditText) view(stale, "account")).setText("zs@example.com");
		view(stale, "submit").performClick();
		toast("提交失败");
	}

	@Test
	public void logDecodesTypeAndStatus() throws Exception {
		ArrayList<WithdrawRecord> records = new ArrayList<WithdrawRecord>();
		// Each pair is a wit_type and a status.
		String[][] rows = { { "1", "-1" }, { "2", "0" }, { "3", "1" } };
		for (String[] row : rows) {
			WithdrawRecord r = new WithdrawRecord();
			r.parseJson(new JSONObject().put("wit_type", row[0]).put("wit_money", "5.00").put("account", "acc")
					.put("time", "2024-05-01 10:00:00").put("status", row[1]));
			records.add(r);
		}
		WithdrawLogAdapter adapter = new WithdrawLogAdapter(RuntimeEnvironment.getApplication(), records);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		String shown = "";
		for (int i = 0; i < 3; i++) {
			shown += texts(adapter.getView(i, null, parent));
		}
		// Types 1, 2 and 3 show as Q币, 支付宝 and 话费, and statuses -1, 0 and 1 as 撤销, 进行中 and 完成, in
		// the order the records were given.
		assertEquals("Q币|2024-05-01 10:00:00|5.00|撤销|支付宝|2024-05-01 10:00:00|5.00|进行中|话费|2024-05-01 10:00:00|5.00|完成|", shown);
	}
}
