/*
 * Tests of host initialisation: init with an app id returns an IVJAPI status and, on success, sets
 * the ad type, token and channel from the server's answer.
 */
package com.dalrozo.vj;

import android.telephony.TelephonyManager;

import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.utils.AppUtils;
import com.dalrozo.vj.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Host init, its status codes and the ad-mode / token mapping. */
public class HostInitTest extends SdkTestSupport {

	@Test
	public void validAppIdSetsModeTokenAndChannel() throws Exception {
		assertEquals(IVJAPI.VJ_SUCCESS, init("vjcpa"));
		// vjcpa gives ad type 1 and token 1; vjmixed gives 3 and token 2, and vjshare gives 2.
		assertEquals(1, IVJAPI.getAdType().intValue());
		assertEquals("1", PrefUtils.getToken());
		assertEquals("vjcpa", AppUtils.mid);
	}

	@Test
	public void adModeAndTokenFollowTheAnswer() throws Exception {
		assertEquals(IVJAPI.VJ_SUCCESS, init("vjmixed"));
		assertEquals(3, IVJAPI.getAdType().intValue());
		assertEquals("2", PrefUtils.getToken());
		assertEquals(IVJAPI.VJ_SUCCESS, init("vjshare"));
		assertEquals(2, IVJAPI.getAdType().intValue());
	}

	/** Android 10 and later withhold the device id (getDeviceId throws SecurityException). */
	@Test
	public void initSucceedsWhenTheDeviceIdIsWithheld() throws Exception {
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(phone).setReadPhoneStatePermission(false);
		assertEquals(IVJAPI.VJ_SUCCESS, init("vjcpa"));
	}

	@Test
	public void failuresReportTheirStatus() throws Exception {
		assertEquals(IVJAPI.VJ_APPID_INVALID, init("nosuchapp"));

		// an empty app id is answered at once, before any HTTP answer could arrive
		final int[] status = { 9 };
		IVJAPI api = new IVJAPI();
		api.setAppid("");
		api.init(RuntimeEnvironment.getApplication(), s -> status[0] = s);
		assertEquals(IVJAPI.VJ_ERROR, status[0]);
		assertEquals("appid 不能为空", ShadowToast.getTextOfLatestToast());

		// Binding port 0 and then closing the socket leaves a loopback port with nothing
		// listening, so requests to it fail to connect.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("vj.server", "http://127.0.0.1:" + closed.getLocalPort());
		assertEquals(IVJAPI.VJ_ERROR, init("vjcpa"));

		// An empty stored MAC must give the no-MAC status.
		PrefUtils.setSdkMac("");
		assertEquals(IVJAPI.VJ_ERROR_NOMAC, init("vjcpa"));
	}
}
