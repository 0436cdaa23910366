/*
 * Tests of the feedback and publish screen. The feedback page sends its text, the publish page
 * sends a name, phone, company and amount, and both check their fields before sending. Helpers
 * find a page's views through the fragment that holds it, press submit and wait for a new toast or
 * the screen finishing. They read what the server received from its private inbox field by
 * reflection.
 */
package com.dalrozo.vj;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrozo.vj.activity.PublishNeedBackActivity;
import com.dalrozo.vj.fragment.FeedbackFragment;
import com.dalrozo.vj.fragment.PublishFragment;
import com.dalrozo.vj.standin.StandInServer;
import com.dalrozo.vj.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The feedback and publish pages, their checks and the server's answers. */
public class FeedbackTest extends SdkTestSupport {

	private PublishNeedBackActivity a;

	private void openScreen() throws Exception {
		// init for vjcpa must return 1 before the screen is opened.
		assertEquals(1, init("vjcpa"));
		a = open(PublishNeedBackActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublishNeedBackActivity.class));
	}

	/** The root view of the page held by the fragment of this class. */
	private View page(Class<?> cls) {
		// Each page is a fragment in the support manager, so the lookup goes by fragment class and
		// not by tab.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	private View field(Class<?> page, String idName) {
		return page(page).findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
	}

	private void type(String idName, String text) {
		((EditText) field(PublishFragment.class, idName)).setText(text);
	}

	/** Presses a page's submit and returns the toast it leads to, once the answer (if any) arrived. */
	private String submit(Class<?> page) throws Exception {
		// Counting toasts tells a new toast apart from an earlier one with the same text, which
		// reading only the latest toast could not do.
		final int before = ShadowToast.shownToastCount();
		field(page, "submit").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A submit may close the screen without a new toast, so finishing also ends the
				// wait.
				return ShadowToast.shownToastCount() > before || a.isFinishing();
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	private void fillPublish(String money) {
		type("et_username", "王五");
		type("et_userphone", "13800000000");
		type("et_companyname", "五金店");
		type("et_money", money);
	}

	/** What the stand-in received through feedback/add and posts/add (no SDK request reads it back). */
	@SuppressWarnings("unchecked")
	private List<JSONObject> inbox() throws Exception {
		Field f = StandInServer.class.getDeclaredField("inbox");
		f.setAccessible(true);
		return (List<JSONObject>) f.get(server);
	}

	@Test
	public void feedbackIsRecordedAndClosesScreen() throws Exception {
		openScreen();
		((EditText) field(FeedbackFragment.class, "et")).setText("希望多些任务");
		assertEquals("反馈成功", submit(FeedbackFragment.class));
		assertTrue(a.isFinishing());
		assertEquals(1, inbox().size());
		assertEquals("希望多些任务", inbox().get(0).getString("content"));
	}

	@Test
	public void publishFromItsTabIsRecordedAndClosesScreen() throws Exception {
		openScreen();
		view(a, "mypublish").performClick();
		settle();
		assertEquals("我要发布", ((TextView) view(a, "title")).getText().toString());
		fillPublish("1000");
		// The toast is not checked here; settle lets the answer arrive and close the screen.
		submit(PublishFragment.class);
		settle();
		assertTrue(a.isFinishing());
		JSONObject post = inbox().get(0);
		assertEquals("王五|13800000000|五金店|1000", post.getString("userName") + "|" + post.getString("phone")
				+ "|" + post.getString("companyName") + "|" + post.getString("money"));
	}

	@Test
	public void emptyFieldsAndMinimumStopSubmit() throws Exception {
		openScreen();
		assertEquals("反馈不能为空", submit(FeedbackFragment.class));
		fillPublish("999");
		// 999 is below the minimum, and " 999.5 " is still rejected, so neither padding nor a
		// fraction gets past the check.
		assertEquals("投放金额需要大于1000", submit(PublishFragment.class));
		type("et_money", " 999.5 ");
		assertEquals("投放金额需要大于1000", submit(PublishFragment.class));
		String[][] checks = { { "et_money", "投放金额不能为空" }, { "et_companyname", "投放的产品或公司名称不能为空" },
				{ "et_userphone", "联系人手机号码不能为空" }, { "et_username", "联系人姓名不能为空" } };
		// Fields are cleared from last to first, so each submit adds one more empty field and its
		// message must win. This shows the checks run name, phone, company, then amount: with
		// amount and company both empty, the company message appears.
		for (String[] c : checks) {
			type(c[0], "");
			assertEquals(c[1], submit(PublishFragment.class));
		}
		settle();
		// No rejected submit reached the server.
		assertTrue(inbox().isEmpty());
		assertFalse(a.isFinishing());
	}

	@Test
	public void serverRefusalReachesEachPage() throws Exception {
		openScreen();
		// With the unknown channel the server refuses both requests, and each page shows its own
		// failure text.
		AppUtils.setChannel("unknown", "game1");
		((EditText) field(FeedbackFragment.class, "et")).setText("希望多些任务");
		assertEquals("反馈失败，请重新反馈", submit(FeedbackFragment.class));
		fillPublish("5000");
		assertEquals("无效的应用ID", submit(PublishFragment.class));
		assertFalse(a.isFinishing());
		assertTrue(inbox().isEmpty());
	}
}
