/*
 * Drives the share flow from the vjshare task wall into a task's detail page and out to WeChat or
 * Sina Weibo, then checks what each target receives. detail opens the wall and the detail, keeping
 * the wall and the intent that started the detail in fields; the Weibo test needs both to pass
 * results back down the chain. cash asks the SDK's own balance request for the amount after a
 * credited share, and one test calls ApiClient directly to count its callbacks.
 */
package com.dalrozo.vj;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.activity.TaskCenterPageActivity;
import com.dalrozo.vj.activity.WeiBoShareActivity;
import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.model.TaskInfo;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.BitmapUtilsHolder;
import com.dalrozo.vj.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A share task sent to WeChat (friend, timeline) and to Sina Weibo. */
public class ShareTest extends SdkTestSupport {

	/**
	 * Set by detail, and used later to receive the detail page's result in the Weibo test.
	 */
	private QdiActivity wall;
	private Intent toDetail;

	/** The wall of vjshare, then the detail of the task with this title as a tap opens it, its cover loaded. */
	private TaskCenterPageActivity detail(String title) throws Exception {
		init("vjshare");
		wall = open(QdiActivity.class, new Intent());
		ListView list = (ListView) view(wall, "listview");
		// More than two entries means the adapter holds task rows beyond its extra entries.
		waitFor(() -> list.getAdapter().getCount() > 2);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof TaskInfo && ((TaskInfo) item).getTitle().equals(title)) {
				// Clicks every row whose title matches, so a title must be unique on the first
				// page for the single openNext below.
				list.performItemClick(null, i, i);
			}
		}
		// Peeked, not taken, so openNext can still consume the same intent; the copy is kept to
		// deliver the detail's result back to the wall later.
		toDetail = shadowOf(wall).peekNextStartedActivity();
		TaskCenterPageActivity page = openNext(wall);
		String icon = ((TaskInfo) toDetail.getSerializableExtra("qdidata")).getIcon();
		// Waits for the task's cover to reach the disk cache, since the timeline share attaches an
		// image file.
		waitFor(() -> BitmapUtilsHolder.getBitmapUtils(page).getBitmapFileFromDiskCache(icon) != null);
		return page;
	}

	private static Intent started(Activity from) throws Exception {
		// Sharing starts its activity asynchronously, so the intent is awaited before it is taken
		// off the queue.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void wechatTipAsksUntilTickedThenSharesTheShortLink() throws Exception {
		// Registering a package under WeChat's name makes the device look as if WeChat is
		// installed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		TaskCenterPageActivity page = detail("限时转发有奖");
		view(page, "linear_share").performClick();
		view(page, "friend").performClick();
		assertEquals(View.VISIBLE, view(page, "sharetip").getVisibility());
		// The tip stays until its box is ticked; after this share isFirstWXShare is false, so the
		// timeline share below starts with the tip hidden.
		view(page, "sharetip_select").performClick();
		view(page, "sharetip_share").performClick();
		Intent friend = started(page);
		String text = "限时转发有奖\n点击链接查看详情\n" + server.url() + "/s/1";
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
		assertEquals(text, friend.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(PrefUtils.isFirstWXShare());

		view(page, "linear_share").performClick();
		view(page, "wall").performClick();
		assertEquals(View.GONE, view(page, "sharetip").getVisibility());
		Intent timeline = started(page);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
		assertEquals(text, timeline.getStringExtra("Kdescription"));
		// The image is passed as a file URI, and the file must hold bytes.
		assertTrue(new File(((Uri) timeline.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void weiboSignsInPostsAndTheShareIsCredited() throws Exception {
		TaskCenterPageActivity page = detail("周末出游攻略");
		view(page, "linear_share").performClick();
		view(page, "sinaweibo").performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent toWeibo = shadowOf(page).peekNextStartedActivity();
		WeiBoShareActivity weibo = openNext(page);
		assertEquals("微博授权", ((TextView) view(weibo, "title")).getText().toString());
		WebView web = (WebView) view(weibo, "webview");
		// Before sign-in the title is the authorization one and the web view has loaded the Weibo
		// authorize URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize?"));

		// the sign-in page's own links load in the web view; the redirect with the code ends it
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.weibo.com/oauth2/authorize?step=2"));
		// The redirect carrying a code makes the screen exchange it for a token; the send button
		// only appears once that answer has arrived.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.redirectUrl + "?code=abc");
		waitFor(() -> view(weibo, "send").getVisibility() == View.VISIBLE);
		assertEquals("分享到新浪微博", ((TextView) view(weibo, "title")).getText().toString());
		view(weibo, "send").performClick();
		waitFor(weibo::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// Results are passed back by hand: the Weibo result closes the detail page, and the
		// detail's result makes the wall reload with this share counted.
		shadowOf(page).receiveResult(toWeibo, shadowOf(weibo).getResultCode(), null);
		assertTrue(page.isFinishing());
		shadowOf(wall).receiveResult(toDetail, shadowOf(page).getResultCode(), null);
		waitFor(() -> texts(wall).contains("剩余 |79| 次　已转发 |9| 次"));
		// The credited share leaves the balance at 0.25.
		assertEquals("0.25", cash());
	}

	/** Weibo's answers carry no result field and a task page is HTML: each request ends in exactly one callback. */
	@Test
	public void answersWithoutResultOrJsonGetOneCallback() throws Exception {
		StringBuilder calls = new StringBuilder();
		ApiClient.ApiCallback<JSONObject> record = new ApiClient.ApiCallback<JSONObject>() {
			public void onSuccess(JSONObject data, boolean isFromCache) {
				calls.append("success ");
			}

			public void onError(String code, String msg) {
				calls.append("error ");
			}

			public void onFailure(HttpException e, String s) {
				calls.append("failure ");
			}
		};
		new ApiClient().requestWeiboAccessToken(RuntimeEnvironment.getApplication(), "abc", record);
		// The first answer must arrive before the second request goes out, so the recorded order
		// is fixed.
		waitFor(() -> calls.length() > 0);
		new ApiClient().getByUrl(RuntimeEnvironment.getApplication(), server.url() + "/page/s101", record);
		waitFor(() -> calls.toString().contains("failure"));
		// One success for the token answer and one failure for the HTML page, with no extra
		// callback for either.
		assertEquals("success failure ", calls.toString());
	}

	/** The balance the SDK's own request reads back. */
	private String cash() throws Exception {
		// Stays null unless onSuccess runs, so an error or failure makes waitFor fail rather than
		// return null.
		final String[] cash = { null };
		new ApiClient().requestMoneyAble(wall, new ApiClient.ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject data, boolean isFromCache) {
				cash[0] = data.optString("curcash");
			}

			@Override
			public void onError(String code, String msg) {
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
		waitFor(() -> cash[0] != null);
		return cash[0];
	}
}
