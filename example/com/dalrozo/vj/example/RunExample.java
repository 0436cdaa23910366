package com.dalrozo.vj.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs the example host on Robolectric (the Android device here): plays the user's and the
 * device's part (grants the permissions, stores the device MAC), starts the back-end stand-in
 * unless vj.server is set, then prints the init status and what each opened screen shows.
 * Started by the README's command through JUnitCore; the app id comes from -Dvj.appid.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		StandInServer server = null;
		if (System.getProperty("vj.server", "").isEmpty()) {
			server = StandInServer.start(0);
			System.setProperty("vj.server", server.url());
		}
		try {
			prepareDevice();
			Intent intent = new Intent().putExtra(HostActivity.EXTRA_APPID, System.getProperty("vj.appid", "vjmixed"));
			HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
			settle();
			System.out.println("init status: " + host.status);
			Intent next = shadowOf(host).getNextStartedActivity();
			if (next != null) {
				Activity wall = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().visible().get();
				settle();
				System.out.println("== " + wall.getClass().getSimpleName());
				print(wall.getWindow().getDecorView());
			}
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	/** The device's part: a stored MAC (Robolectric has no wlan0) and the user's granted permissions. */
	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("com.dalrozo.ifalemesdk", Context.MODE_PRIVATE).edit()
				.putString("SDKMAC", "02:00:00:00:00:01").commit();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Lets HTTP answers arrive and the main looper run their callbacks. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				System.out.println("  " + text.replace('\n', ' '));
			}
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(" row " + i + ":");
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
