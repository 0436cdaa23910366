/*
 * Tests of the two host calls on IVJAPI: loadData hands a page of offers to an IVJData callback,
 * and shared reports a share and returns the credit. The callback stores either the success object
 * or a code-and-message fault string in fields that each test polls or checks.
 */
package com.dalrozo.vj;

import android.Manifest;
import android.app.Application;

import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJData;
import com.dalrozo.vj.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The host fetches the offers (IVJAPI.loadData) and reports a share (IVJAPI.shared). */
public class HostDataTest extends SdkTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	private JSONObject answer;
	private String fault;

	private final IVJData host = new IVJData() {
		@Override
		public void succee(JSONObject data) {
			answer = data;
		}

		@Override
		public void fault(String code, String message) {
			fault = code + " " + message;
		}
	};

	/**
	 * Clears the last answer first so the wait sees only this call's result.
	 */
	private JSONObject load(String page, String size) throws Exception {
		answer = null;
		IVJAPI.loadData(app, page, size, host);
		waitFor(() -> answer != null);
		return answer;
	}

	@Test
	public void loadDataHandsTheHostAPageAndStoresTheRid() throws Exception {
		init("vjshare");
		JSONObject page = load("2", "5");
		JSONArray data = page.getJSONArray("data");
		assertEquals(5, data.length());
		assertEquals("s106", data.getJSONObject(0).getString("ad"));
		assertEquals("1", page.getString("isNextPage"));
		assertEquals("元", page.getString("unit"));
		// A load must leave a stored rid 32 characters long.
		assertEquals(32, PrefUtils.getRid().length());
	}

	@Test
	public void loadDataWithoutAPermissionFaults1001AtOnce() throws Exception {
		init("vjshare");
		// Both permission checks fault without waiting for an answer, and the phone-state check
		// comes before the storage check.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		IVJAPI.loadData(app, "1", "10", host);
		assertEquals("1001 没有允许读取用户数据的权限", fault);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		IVJAPI.loadData(app, "1", "10", host);
		assertEquals("1001 没有允许读写SD卡的权限", fault);
		assertNull(answer);
	}

	/** The report goes through the message encoding: a value that needs URL-encoding arrives intact. */
	@Test
	public void sharedReportsTheShareAndItsValuesArriveIntact() throws Exception {
		init("vjshare");
		load("1", "10");
		// Space, ampersand, equals, slash, plus, percent and non-ASCII text all need escaping in a
		// URL, so a lossy encoding would change the echoed value.
		String channel = "5 &=/+%中文";
		answer = null;
		IVJAPI.shared(app, "s101", channel, host);
		waitFor(() -> answer != null);
		assertEquals("1", answer.getString("result"));
		assertEquals("0.30", answer.getString("rev"));
		assertEquals(channel, answer.getString("sharechannel"));

		// Loading again shows the share counted on the offer itself.
		JSONObject task = load("1", "10").getJSONArray("data").getJSONObject(0);
		assertEquals("1", task.getString("task_status"));
		assertEquals("36", task.getString("ad_shared_times"));
	}

	@Test
	public void transportFailuresFaultMinusOne() throws Exception {
		init("vjshare");
		server.stop();
		IVJAPI.loadData(app, "1", "10", host);
		waitFor(() -> fault != null);
		// A transport failure gives code -1 with an empty message, hence the trailing space.
		assertEquals("-1 ", fault);
		fault = null;
		IVJAPI.shared(app, "s101", "1", host);
		waitFor(() -> fault != null);
		assertEquals("-1 ", fault);
		assertNull(answer);
	}
}
