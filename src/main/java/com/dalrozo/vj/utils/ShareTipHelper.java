/*
 * Drives an in-activity share panel with WeChat friend, WeChat timeline and Weibo options, plus a
 * first-time tip with a "don't show again" checkbox. setupViews binds the views and click
 * handlers. showShareOptions then stores the TaskInfo that those handlers read and marks each
 * share target as enabled. A tap either opens the tip or goes to shareByType. The tip's buttons
 * save the checkbox to PrefUtils' first-share flag, which decides whether the tip appears next
 * time. shareByType first shortens the task link through ApiClient, then starts the matching share
 * intent or the Weibo activity.
 */
package com.dalrozo.vj.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.activity.WeiBoShareActivity;
import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.model.TaskInfo;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 微信分享小助手
 */
public class ShareTipHelper {

	private RelativeLayout closeButton;
	private LinearLayout selectLayout;
	private ImageView selectImage;
	private TextView cancelButton;
	private TextView shareButton;
	private RelativeLayout tipLayout;
	public RelativeLayout friendLayout;
	public RelativeLayout wallLayout;
	public RelativeLayout weiboLayout;
	public RelativeLayout bottomLayout;
	public TextView shareCancelView;

	private ImageView friendIcon;
	private ImageView wallIcon;
	private ImageView weiboIcon;
	/**
	 * Set by showShareOptions, changed by applyIcon, and read by every option click handler, so
	 * showShareOptions must run before those handlers fire.
	 */
	TaskInfo shareInfo;

	/**
	 * Shares text to a WeChat friend.
	 */
	public static void shareTextToWeChat(Activity activity, File bitmapFile,
			String text) throws Exception {
		// The intent names an activity in the com.tencent.mm package, so startActivity throws
		// ActivityNotFoundException if that activity is absent. The declared throws clause passes
		// this to callers.
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(componentName);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		// 分享的内容，与app好友发送消息输入框的文字一样
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
	}

	/**
	 * Shares a compressed copy of the image with a description to the WeChat timeline.
	 */
	public static void shareToTimeline(Context mContext, File bitmapFile,
			String text, String title) throws Exception {
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(componentName);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The image is re-encoded and written to cacheDir as title + ".png". The Uri two lines
		// below rebuilds the same path, so the two names must stay in step.
		saveFile(compressImage(readFileBytes(bitmapFile)), AppConfig.cacheDir, title + ".png");
		// 分享的内容，与朋友圈输入框的内容一样
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AppConfig.cacheDir, title + ".png")));
		intent.putExtra("Kdescription", text);
		mContext.startActivity(intent);
	}

	/**
	 * compressImage
	 * 
	 * @param bytes
	 * @return
	 */
	public static byte[] compressImage(byte[] bytes) {
		// The quality-100 output is discarded by reset, so only the bytes of the quality-20 JPEG
		// are returned.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		baos.reset();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
		return baos.toByteArray();
	}

	/**
	 * read content from file
	 * 
	 * @param file
	 * @return
	 */
	public static byte[] readFileBytes(File file) {
		// Reads the whole file in 1 KB chunks. On a missing file or a read error it prints the
		// stack trace and returns null.
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			fis = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			fis.close();
			baos.close();
			return baos.toByteArray();
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * saveFile
	 * 
	 * @param bytes
	 * @param dirPath
	 * @param fileName
	 */
	public static void saveFile(byte[] bytes, String dirPath, String fileName) {
		// Creates dirPath if needed and overwrites any existing file of that name. Errors are
		// printed rather than thrown, so callers cannot tell whether the write succeeded.
		BufferedOutputStream bOutputStream = null;
		FileOutputStream fout = null;
		try {
			File file2 = new File(dirPath);
			if (!file2.exists()) {
				file2.mkdirs();
			}
			File file = new File(dirPath + File.separator + fileName);
			fout = new FileOutputStream(file);
			bOutputStream = new BufferedOutputStream(fout);
			bOutputStream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bOutputStream != null) {
				try {
					bOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 微信是否安装
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasWeChat(Context context) {
		// remove returns true only if "com.tencent.mm" was in the list returned by getAppPackage.
		// As a side effect it also drops that entry from the list.
		if (AppUtils.getAppPackage(context).remove("com.tencent.mm"))
			return true;
		return false;
	}
	
	/**
	 * selected holds the checkbox state. shareToWall records which option opened the tip, so the
	 * Share button goes to the same target. tipVisible mirrors whether the tip is shown.
	 */
	private boolean selected = false;
	private boolean shareToWall = false;
	private boolean tipVisible = false;

	/**
	 * Views are found by resource name through ResourceUtil, so the activity's layout must hold
	 * every id named here. rid and transaction are captured only for the Weibo handler.
	 */
	public void setupViews(final Activity activity, final TaskInfo info, final String rid, final String transaction) {
		
		closeButton = (RelativeLayout) activity.findViewById(ResourceUtil.getId(
				activity, "sharetip_close"));
		selectLayout = (LinearLayout) activity.findViewById(ResourceUtil.getId(
				activity, "sharetip_select"));
		selectImage = (ImageView) activity.findViewById(ResourceUtil.getId(
				activity, "sharetip_selectimg"));
		shareButton = (TextView) activity.findViewById(ResourceUtil.getId(activity,
				"sharetip_share"));
		cancelButton = (TextView) activity.findViewById(ResourceUtil.getId(
				activity, "sharetip_cancel"));
		tipLayout = (RelativeLayout) activity.findViewById(ResourceUtil.getId(
				activity, "sharetip"));
		friendLayout = (RelativeLayout) activity.findViewById(ResourceUtil.getId(
				activity, "friend"));
		wallLayout = (RelativeLayout) activity.findViewById(ResourceUtil.getId(
				activity, "wall"));
		bottomLayout = (RelativeLayout) activity.findViewById(ResourceUtil.getId(
				activity, "bottom"));
		weiboLayout = (RelativeLayout) activity.findViewById(ResourceUtil.getId(
				activity, "sinaweibo"));
		friendIcon = (ImageView) activity.findViewById(ResourceUtil.getId(activity,
				"friend_iv"));
		wallIcon = (ImageView) activity
				.findViewById(ResourceUtil.getId(activity, "wall_iv"));
		weiboIcon = (ImageView) activity.findViewById(ResourceUtil.getId(activity,
				"sinaweibo_iv"));
		shareCancelView = (TextView) activity.findViewById(ResourceUtil.getId(
				activity, "share_cancel"));

		// Shows the icon for the new state, then flips selected.
		selectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected)
					selectImage.setImageDrawable(activity.getResources()
							.getDrawable(
									ResourceUtil.getDrawableId(activity, "vj_select_no")));
				else
					selectImage.setImageDrawable(activity.getResources()
							.getDrawable(
									ResourceUtil.getDrawableId(activity, "vj_select_ok")));
				selected = !selected;
			}
		});

		// Close and Cancel both save the checkbox: when it is ticked, FirstWXShare becomes false
		// and later taps share without the tip.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected) {
					PrefUtils.setFirstWXShare(false);
				} else {
					PrefUtils.setFirstWXShare(true);
				}
				tipLayout.setVisibility(View.GONE);
				tipVisible = false;
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected) {
					PrefUtils.setFirstWXShare(false);
				} else {
					PrefUtils.setFirstWXShare(true);
				}
				tipLayout.setVisibility(View.GONE);
				tipVisible = false;
			}
		});

		// Saves the checkbox, hides the tip, then shares to the target recorded when the tip
		// opened. The "firend" string must match the literal tested in shareByType.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected)
					PrefUtils.setFirstWXShare(false);
				else
					PrefUtils.setFirstWXShare(true);
				tipLayout.setVisibility(View.GONE);
				tipVisible = false;
				if (shareToWall) 
					shareByType(activity, shareInfo, "wall", null, null);
				else
					shareByType(activity, shareInfo, "firend", null, null);
			}
		});
		bottomLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomLayout.setVisibility(View.GONE);
			}
		});
		// Does nothing unless friend sharing was enabled by applyIcon. On a first share it shows
		// the tip and redraws the checkbox from selected. Otherwise it shares at once. In both
		// cases the bottom panel is hidden.
		friendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareInfo.isFriendShareEnabled()) {
					if (PrefUtils.isFirstWXShare()) {
						tipVisible = true;
						tipLayout.setVisibility(View.VISIBLE);
						shareToWall = false;
						if (selected)
							selectImage
									.setImageDrawable(activity
											.getResources()
											.getDrawable(
													ResourceUtil
															.getDrawableId(activity,
																	"vj_select_ok")));
						else
							selectImage
									.setImageDrawable(activity
											.getResources()
											.getDrawable(
													ResourceUtil
															.getDrawableId(activity,
																	"vj_select_no")));
					} else {
						tipLayout.setVisibility(View.GONE);
						tipVisible = false;
						shareByType(activity, shareInfo, "firend", null, null);
					}
					bottomLayout.setVisibility(View.GONE);
				}
			}
		});

		// Same flow as the friend option, but it records shareToWall as true and shares with the
		// "wall" type.
		wallLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareInfo.isWallShareEnabled()) {
					if (PrefUtils.isFirstWXShare()) {
						tipVisible = true;
						tipLayout.setVisibility(View.VISIBLE);
						shareToWall = true;
						if (selected)
							selectImage
									.setImageDrawable(activity
											.getResources()
											.getDrawable(
													ResourceUtil
															.getDrawableId(activity,
																	"vj_select_ok")));
						else
							selectImage
									.setImageDrawable(activity
											.getResources()
											.getDrawable(
													ResourceUtil
															.getDrawableId(activity,
																	"vj_select_no")));
					} else {
						tipLayout.setVisibility(View.GONE);
						tipVisible = false;
						shareByType(activity, shareInfo, "wall", null, null);
					}
					bottomLayout.setVisibility(View.GONE);
				}
			}
		});

		// Weibo skips the tip and is the only option that passes rid and transaction on to
		// shareByType.
		weiboLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareInfo.isWeiboShareEnabled()) {
					shareByType(activity, shareInfo, "sinaweibo", rid, transaction);
					bottomLayout.setVisibility(View.GONE);
				}
			}
		});
		
		shareCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomLayout.setVisibility(View.GONE);
			}
		});
		// Restores the tip to match tipVisible when setupViews runs again on this instance while
		// the first-share flag is still true.
		if (PrefUtils.isFirstWXShare()) {
			if (tipVisible)
				tipLayout.setVisibility(View.VISIBLE);
			else
				tipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the listed types are touched. Any share flag not covered by the list keeps the value
	 * the TaskInfo already held.
	 */
	public void showShareOptions(Context context, TaskInfo info) {
		shareInfo = info;
		ArrayList<Integer> list = shareInfo.getShareTargetTypes();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				applyIcon(context, list.get(i), info);
			}
		}
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置图标显示信息
	 * 
	 * @param context
	 * @param type
	 * @param info
	 */
	private void applyIcon(Context context, int type, TaskInfo info) {
		// Type 0 enables all three targets without checking whether WeChat is installed. The two
		// WeChat cases enable their target only when hasWeChat is true, and otherwise disable it.
		switch (type) {
		case 0:
			shareInfo.setWallShareEnabled(true);
			wallIcon.setImageResource(ResourceUtil.getDrawableId(context, "vj_wxwall"));
			shareInfo.setFriendShareEnabled(true);
			friendIcon.setImageResource(ResourceUtil.getDrawableId(context, "vj_wx"));
			shareInfo.setWeiboShareEnabled(true);
			weiboIcon
					.setImageResource(ResourceUtil.getDrawableId(context, "vj_sina_weibo_logo"));
			break;
		case IVJAPI.VJ_WX_Session:
			if ((hasWeChat(context))) {
				shareInfo.setFriendShareEnabled(true);
				friendIcon.setImageResource(ResourceUtil.getDrawableId(context, "vj_wx"));
			} else
				shareInfo.setFriendShareEnabled(false);
			break;
		case IVJAPI.VJ_WX_Timeline:
			if ((hasWeChat(context))) {
				shareInfo.setWallShareEnabled(true);
				wallIcon.setImageResource(ResourceUtil.getDrawableId(context, "vj_wxwall"));
			} else
				shareInfo.setWallShareEnabled(false);
			break;
		case IVJAPI.VJ_Sina:
			shareInfo.setWeiboShareEnabled(true);
			weiboIcon.setImageResource(ResourceUtil.getDrawableId(context, "vj_sina_weibo_logo"));
			break;
		default:
			break;
		}
	}

	/**
	 * The link is shortened first, and the type is chosen only in the success callback. "wall"
	 * shares to the timeline, "firend" shares to a friend, and any other value opens
	 * WeiBoShareActivity. For a title of "News", the WeChat text is "News", a newline, the fixed
	 * prompt line, a newline, then the short URL.
	 */
	private void shareByType(final Activity activity, final TaskInfo info, final String type, final String rid, final String transaction) {
		new ApiClient().shortenUrl(activity, info.getShareLink(),
				new ApiClient.ApiCallback<JSONObject>() {

					/**
					 * 获取短链成功,根据type分享
					 */
					@Override
					public void onSuccess(JSONObject response, boolean rst) {
						// The short link is read from the response's data.shortUrl field.
						String shareurl = response.optJSONObject("data")
								.optString("shortUrl");
						if (type.equals("wall")) {
							try {
								Toast.makeText(activity, "分享操作正在后台进行",
										Toast.LENGTH_SHORT).show();
								// The image comes from the bitmap disk cache entry for the task
								// icon URL.
								shareToTimeline(activity,
										BitmapUtilsHolder.getBitmapUtils(activity)
												.getBitmapFileFromDiskCache(info.getIcon()), info.getTitle()
												+ "\n点击链接查看详情\n" + shareurl, info.getTitle());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (type.equals("firend")) {
							try {
							Toast.makeText(activity, "分享操作正在后台进行",
										Toast.LENGTH_SHORT).show();
								shareTextToWeChat(activity,
										BitmapUtilsHolder.getBitmapUtils(activity)
												.getBitmapFileFromDiskCache(info.getIcon()), info.getTitle()
												+ "\n点击链接查看详情\n" + shareurl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Replaces the TaskInfo's link with the short one before passing it to
							// the Weibo activity. The same object is used for later shares, so
							// they shorten this short link.
							info.setShareLink(shareurl);
							Intent intent = new Intent(activity,
									WeiBoShareActivity.class);
							intent.putExtra("data", info);
							intent.putExtra("rid", rid);
							intent.putExtra("transaction", transaction);
							// Shows the bottom panel again, even though the Weibo click handler
							// hides it right after this call was made. The activity result comes
							// back with request code 5000.
							bottomLayout.setVisibility(View.VISIBLE);
							activity.startActivityForResult(intent, 5000);
						}
					}

					/**
					 * 获取短链失败
					 */
					@Override
					public void onFailure(HttpException e, String msg) {
						// onFailure covers a failed HTTP request. onError covers an error code
						// returned by the API. Each shows its own toast, and neither shares
						// anything.
						Toast.makeText(activity, "网络连接不稳定，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(String errcode, String errmsg) {
						Toast.makeText(activity, "分享失败，请重新分享",
								Toast.LENGTH_SHORT).show();
					}

				});
	}
}
