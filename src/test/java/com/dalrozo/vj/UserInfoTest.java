package com.dalrozo.vj;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.dalrozo.vj.activity.UserInfoActivity;
import com.dalrozo.vj.standin.StandInServer;
import com.dalrozo.vj.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user info screen a host opens by Intent; its checks, submit, cancel, the server's refusal. */
public class UserInfoTest extends SdkTestSupport {

	private UserInfoActivity openForm() throws Exception {
		// as on a device: a spinner reports its selection when laid out, with the chosen row's view
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Init must report status 1 before the form is opened.
		assertEquals(1, init("vjcpa"));
		return open(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
	}

	private static void pickInterest(UserInfoActivity a, int position) {
		GridView grid = (GridView) view(a, "recyclerview");
		// Clicks the grid child at that position; choices map to one-based interest ids, so
		// positions 0 and 2 are stored as 1,3.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static void submitAndWait(final UserInfoActivity a) throws Exception {
		view(a, "submit").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Ends on either outcome: a success finishes the screen, a refusal or check shows
				// a toast.
				return a.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	/** The profile the stand-in stored for this device (no SDK request reads it back). */
	private Map<String, String> profile() throws Exception {
		Field users = StandInServer.class.getDeclaredField("users");
		users.setAccessible(true);
		Map<String, String> all = new HashMap<String, String>();
		// Every stored user's profile is merged into one map, so an empty map means nothing was
		// saved for any user.
		for (Object u : ((Map<?, ?>) users.get(server)).values()) {
			Field p = u.getClass().getDeclaredField("profile");
			p.setAccessible(true);
			all.putAll((Map<String, String>) p.get(u));
		}
		return all;
	}

	@Test
	public void submitRecordsProfileAndReturns2000() throws Exception {
		UserInfoActivity a = openForm();
		((EditText) view(a, "wxhao")).setText(" wx_reader ");
		((Spinner) view(a, "spnum")).setSelection(3);
		((Spinner) view(a, "spage")).setSelection(2);
		((Spinner) view(a, "spsex")).setSelection(1);
		// Lets the spinners report their selections before the form is read.
		settle();
		pickInterest(a, 0);
		pickInterest(a, 2);
		submitAndWait(a);
		assertEquals("个人资料完成", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(2000, shadowOf(a).getResultCode());
		Map<String, String> p = profile();
		assertEquals("wx_reader", p.get("wx_account"));
		// Spinner positions are stored one higher: spsex 1 as gender 2, spage 2 as age_section 3,
		// spnum 3 as fds_total 4; the padded WeChat id is trimmed.
		assertEquals("2", p.get("gender"));
		assertEquals("3", p.get("age_section"));
		assertEquals("4", p.get("fds_total"));
		assertEquals("1,3", p.get("interest"));
	}

	@Test
	public void emptyFieldsStopSubmitAndCancelReturns4000() throws Exception {
		UserInfoActivity a = openForm();
		view(a, "submit").performClick();
		assertEquals("微信号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view(a, "wxhao")).setText("wx_reader");
		pickInterest(a, 1);
		// Picking the same choice twice leaves it unselected, so submit stops at the interest
		// check.
		pickInterest(a, 1);
		view(a, "submit").performClick();
		assertEquals("请选择兴趣", ShadowToast.getTextOfLatestToast());
		settle();
		// Neither blocked submit reached the server.
		assertTrue(profile().isEmpty());
		assertFalse(a.isFinishing());
		view(a, "cancel").performClick();
		assertTrue(a.isFinishing());
		assertEquals(4000, shadowOf(a).getResultCode());
	}

	@Test
	public void serverRefusalAsksToSubmitAgain() throws Exception {
		UserInfoActivity a = openForm();
		// Under an unknown channel the server refuses the submit and the screen stays open.
		AppUtils.setChannel("unknown", "game1");
		((EditText) view(a, "wxhao")).setText("wx_reader");
		pickInterest(a, 0);
		submitAndWait(a);
		assertEquals("请重新提交", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(profile().isEmpty());
		// the refused choice shows unselected; picked again, it is sent once
		AppUtils.setChannel("vjcpa", "game1");
		pickInterest(a, 0);
		view(a, "submit").performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("1", profile().get("interest"));
	}
}
