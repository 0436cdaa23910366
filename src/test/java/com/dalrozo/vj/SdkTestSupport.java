package com.dalrozo.vj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.example.RunExample;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJAppidStatus;
import com.dalrozo.vj.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: a fresh back-end stand-in per test that vj.server points at,
 * the device's part (stored MAC, granted permissions), and helpers to wait for HTTP answers,
 * open the next started activity and read what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

	protected StandInServer server;

	@Before
	public void startServerAndDevice() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("vj.server", server.url());
		RunExample.prepareDevice();
		// singletons that keep the previous test's application
		resetStatic("com.dalrozo.vj.db.DownloadDao", "instance");
		resetStatic("com.dalrozo.vj.utils.BitmapUtilsHolder", "bitmapUtils");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void resetStatic(String cls, String field) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs IVJAPI.init as a host does and returns the status it reports. */
	protected int init(String appId) throws Exception {
		final int[] status = { Integer.MIN_VALUE };
		IVJAPI api = new IVJAPI();
		api.setAppid(appId);
		api.setGameid("game1");
		api.init(RuntimeEnvironment.getApplication(), new IVJAppidStatus() {
			@Override
			public void appidStatus(int s) {
				status[0] = s;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return status[0] != Integer.MIN_VALUE;
			}
		});
		return status[0];
	}

	/** Idles the main looper until the condition holds (HTTP answers arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("condition not reached in time");
	}

	/** Lets pending HTTP answers arrive and run, for screens with nothing specific to wait on. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(getMainLooper()).idle();
	}

	/** Opens the activity that `from` started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().visible().get();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** All visible texts below a view, list rows included, joined by '|'. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), sb);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	protected static View view(Activity activity, String idName) {
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}
}
