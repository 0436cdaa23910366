/*
 * Shows a pull-to-refresh list of earning tasks and download ads in one of three layouts, chosen
 * by IVJAPI.getAdMode(): mode 1 shows download (cpa) items only, mode 2 shows share tasks only,
 * and any other value shows a mixed list. On API 23 and up, initData requires phone and storage
 * permissions before initWall runs; initWall reads the location, creates the ApiClient, wires the
 * views through setupList and starts the first load. In some modes a batch of native SDK ads is
 * fetched first and serialised into adResponseJson; loadPage then posts it with the page number
 * and location. The response fills taskList and cpaItems, and a Handler message refreshes the
 * matching adapter on the main thread. The share buttons shorten a task's link before passing it
 * to a share helper or to WeiBoShareActivity, and returning from detail screens reloads from page
 * one.
 */
package com.dalrozo.vj.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.data.NativeManager;
import com.baidu.mobads.appoffers.data.NativeResponse;
import com.dalrozo.vj.adapter.DownloadTaskAdapter;
import com.dalrozo.vj.adapter.QdiAdapter;
import com.dalrozo.vj.adapter.ShareTaskAdapter;
import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.AdTaskInfo;
import com.dalrozo.vj.model.BdSdkApp;
import com.dalrozo.vj.model.BdSdkRequest;
import com.dalrozo.vj.model.TaskInfo;
import com.dalrozo.vj.model.TaskResponse;
import com.dalrozo.vj.model.UserStatus;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.net.TextHelper;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.ViewInitializer;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.AppUtils;
import com.dalrozo.vj.utils.BitmapUtilsHolder;
import com.dalrozo.vj.utils.Logger;
import com.dalrozo.vj.utils.NetworkUtils;
import com.dalrozo.vj.utils.PrefUtils;
import com.dalrozo.vj.utils.ResourceUtil;
import com.dalrozo.vj.utils.ShareTipHelper;
import com.dalrozo.vj.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The list view calls back into onRefresh to restart paging and into onLoadMore to advance it;
 * ViewInitializer supplies getLayoutId, initViews and initData.
 */
public class QdiActivity extends BaseActivity implements ViewInitializer,
		PullListView.OnGetMoreListener, PullListView.RefreshListener {

	protected String tag = "QdiActivity";
	private PullListView listView;
	private RelativeLayout backLayout;
	private LinearLayout selectLayout;
	private ImageView selectImage;
	private LinearLayout shareTipSelectLayout;
	private ImageView shareTipSelectImage;
	private TextView titleText;
	private LinearLayout listLayout;
	private RelativeLayout coordinatorLayout;
	private RelativeLayout blurBackground;
	private RelativeLayout closeLayout;
	private RelativeLayout shareTipCloseLayout;
	private RelativeLayout shareTipLayout;
	private View submitView;
	private TextView shareTipShareText;
	private TextView shareTipCancelText;
	public RelativeLayout friendLayout;
	public RelativeLayout wallLayout;
	public RelativeLayout bottomLayout;
	public RelativeLayout sinaWeiboLayout;
	public TextView shareCancelText;
	private ImageView friendIcon;
	private ImageView wallIcon;
	private ImageView sinaWeiboIcon;

	/**
	 * Set from the "isNextPage" flag of more and refresh responses; in modes other than 1,
	 * onLoadMore only requests when this is true and otherwise sets footer state 1.
	 */
	private boolean hasNextPage = true;
	private ApiClient taskApi;
	/**
	 * The "rid" of the latest successful page response, forwarded to every detail and share screen
	 * started from here.
	 */
	private String requestId;
	/**
	 * setupList creates only the adapter that matches the ad mode and leaves the others null, so
	 * code touching one of these must run only in its own mode.
	 */
	private QdiAdapter mixedAdapter;
	private DownloadTaskAdapter cpaAdapter;
	private ShareTaskAdapter taskCenterAdapter;

	/**
	 * Replaced on page-one responses and appended to on later pages; it may be null when a
	 * response carries no tasks, which the refresh methods turn into the empty view.
	 */
	private ArrayList<TaskInfo> taskList;
	/**
	 * Follows the same paging rule as taskList, then filterTaskItems rebuilds it into a new
	 * filtered list after each refresh.
	 */
	private ArrayList<AdTaskInfo> cpaItems;
	private UserStatus pageInfo;

	private boolean selectChecked = false;
	/**
	 * When true, closing the share tip stores setFirstWXShare(false), so later friend or wall taps
	 * share directly without showing the tip.
	 */
	private boolean shareTipChecked = false;
	/**
	 * While true, item clicks, the header back button and the list-layout click are ignored;
	 * setupList clears it at its end.
	 */
	private boolean isBlurShowing = true;
	/**
	 * While the share tip is up, list item clicks are ignored.
	 */
	private boolean shareTipVisible = false;
	/**
	 * Records which button opened the share tip, so the tip's share button later targets "wall" or
	 * "firend".
	 */
	private boolean shareToWall = false;

	/**
	 * Static, and overwritten by every page response from its "unit" field; the title text is
	 * derived from it.
	 */
	public static String unitName = "";
	/**
	 * Read from option.isdownloadadnextpage on default and refresh loads.
	 */
	public int downloadNextPage;
	/**
	 * These values are sent to the server as the "type" parameter, and loadPage uses them to
	 * decide which response paging flags to read.
	 */
	public final int LOADTYPE_DEFAULT = 1;
	public final int LOADTYPE_MORE = 2;
	public final int LOADTYPE_REFRESH = 3;
	/**
	 * The type last passed to loadPage; refreshMixedAdapter scrolls to the top only when it is
	 * LOADTYPE_REFRESH.
	 */
	private int loadType = 3;
	/**
	 * Page number for download ads: onLoadMore increments it in mode 1, refresh and reload reset
	 * it to 1, and while it is 1 cacheAdResponse clears adCache.
	 */
	public int cpaPage = 1;
	/**
	 * Page number for tasks, sent by loadPage for LOADTYPE_MORE.
	 */
	public int pageInd = 1;
	/**
	 * In mixed mode, while this is true and more than two download items exist, only the first two
	 * are shown ahead of the tasks.
	 */
	public boolean firstPage = true;

	@Override
	public int getLayoutId() {
		// The layout is looked up by resource name at runtime through ResourceUtil.
		return ResourceUtil.getLayoutId(this, "vj_activity_qdi");
	}

	@Override
	public void initViews() {
		// Only looks up the views; listeners and data are set up later on the path initData,
		// initWall, setupList.
		bindViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls see the new extras rather than the launch intent.
		setIntent(intent);
		Intent qdiIntent = getIntent();
		if (qdiIntent != null) {
			String taskinfo = qdiIntent.getStringExtra("taskinfo");
			// Only an extra "taskinfo" holding exactly "taskinfo" triggers a reload; other
			// relaunches keep the current list.
			if (taskinfo != null && taskinfo.equals("taskinfo")) {
				reloadData();
			}
		}

	}

	public void startPublish() {
		startActivity(new Intent(QdiActivity.this,
				PublishNeedBackActivity.class));
	}

	/**
	 * Every lookup goes through ResourceUtil.getViewId by name; onConfigurationChanged calls this
	 * again after setContentView, because the old references point into the replaced layout.
	 */
	private void bindViews() {
		coordinatorLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"coordinator"));
		listView = (PullListView) findViewById(ResourceUtil.getViewId(this, "listview"));
		closeLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"close"));
		selectLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,
				"select"));

		shareTipCloseLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(
				this, "sharetip_close"));
		shareTipSelectLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
				this, "sharetip_select"));
		shareTipSelectImage = (ImageView) findViewById(ResourceUtil.getViewId(this,
				"sharetip_selectimg"));
		shareTipShareText = (TextView) findViewById(ResourceUtil.getViewId(this,
				"sharetip_share"));
		shareTipCancelText = (TextView) findViewById(ResourceUtil.getViewId(this,
				"sharetip_cancel"));
		shareTipLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"sharetip"));

		selectImage = (ImageView) findViewById(ResourceUtil.getViewId(this,
				"selectimg"));
		backLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "back"));
		titleText = (TextView) findViewById(ResourceUtil.getViewId(this, "title"));
		listLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "list"));
		blurBackground = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"blurbg"));
		submitView = findViewById(ResourceUtil.getViewId(this, "submit"));// 提交
		friendLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"friend"));
		wallLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "wall"));
		bottomLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"bottom"));
		sinaWeiboLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"sinaweibo"));
		friendIcon = (ImageView) findViewById(ResourceUtil.getViewId(this, "friend_iv"));
		wallIcon = (ImageView) findViewById(ResourceUtil.getViewId(this, "wall_iv"));
		sinaWeiboIcon = (ImageView) findViewById(ResourceUtil.getViewId(this,
				"sinaweibo_iv"));
		shareCancelText = (TextView) findViewById(ResourceUtil.getViewId(this,
				"share_cancel"));
	}

	@SuppressLint("NewApi")
	private void setupList() {
		// A unit of exactly "元" gets a fixed title; any other non-null unit is appended to the
		// title prefix, and a null unit leaves the title unchanged.
		if (unitName != null && unitName.equals("元")) {
			titleText.setText("免费获取收益");
		} else {
			if (unitName != null) {
				titleText.setText("免费获取" + unitName);
			}
		}

		listLayout.setVisibility(View.VISIBLE);

		// A token of "2" selects the vj_list background and any other value selects vj_list1;
		// equals is called on the token, so it must not be null here.
		String token = PrefUtils.getToken();
		if (token.equals("2")) {
			listLayout
					.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_list"));
		} else {
			listLayout.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"vj_list1"));
		}

		// Modes 1 and 2 hand the current list straight to the adapter, and a null list shows the
		// empty view before the adapter is attached.
		if (IVJAPI.getAdMode().intValue() == 1) {// cpa广告
			cpaAdapter = new DownloadTaskAdapter(this, cpaItems);
			if (cpaItems == null) {
				listView.showEmpty();
			}
			listView.setAdapter(cpaAdapter);
		} else if (IVJAPI.getAdMode().intValue() == 2) {
			taskCenterAdapter = new ShareTaskAdapter(this, taskList);
			if (taskList == null) {
				listView.showEmpty();
			}
			listView.setAdapter(taskCenterAdapter);
		} else { // 混合
			mixedAdapter = new QdiAdapter(this, taskList);
			mixedAdapter.setTaskList(taskList);
			if (firstPage) {
				if (cpaItems != null && taskList != null) {
					// Example: with 5 download items on the first page the adapter gets items 0
					// and 1 only, with showMore true; with 2 items firstPage becomes false and
					// both are shown, so later refreshes pass the whole list.
					if (cpaItems.size() > 2) {
						ArrayList<AdTaskInfo> qdiList = new ArrayList<AdTaskInfo>();
						qdiList.add(cpaItems.get(0));
						qdiList.add(cpaItems.get(1));
						mixedAdapter.setQdiList(qdiList);
					} else {
						firstPage = false;
						mixedAdapter.setQdiList(cpaItems);
					}
					mixedAdapter.showMore = true;
				}
			} else {
				mixedAdapter.setQdiList(cpaItems);
				mixedAdapter.showMore = true;
			}
			notifyAdapter(mixedAdapter); 
			// The empty view appears only when download items exist but tasks are null; if both
			// are null, no empty view is shown.
			if (cpaItems != null && taskList == null) {
				listView.showEmpty();
			}
			listView.setAdapter(mixedAdapter);
		}

		// Reassigns cpaItems to a new list holding only the items that pass the install and
		// task-level rules.
		filterTaskItems();
		listView.setClickFootListener(new PullListView.OnFootClickListener() {
			@Override
			public void onFootClick() {
				startPublish();
			}
		});
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnRefreshListener(this);
		listView.setOnGetMoreListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted down by one before indexing, so row position 1 opens item
				// 0; results come back under request code CPA_DETAIL.
				if (!isBlurShowing && !shareTipVisible) {
					if (IVJAPI.getAdMode().intValue() == 1) { // cpa广告
						AdTaskInfo qdi = (AdTaskInfo) cpaAdapter.getItem(
								position - 1);
						Intent intent = new Intent(QdiActivity.this,
								CpaTaskInfoActivity.class);
						intent.putExtra("qdiAliad", qdi);
						intent.putExtra("rid", requestId);
						startActivityForResult(intent, CPA_DETAIL);
					} else if (IVJAPI.getAdMode().intValue() == 2) {
						// Index or cast errors while opening a task are only logged, and the click
						// does nothing.
						try {
							TaskInfo qdi = (TaskInfo) taskCenterAdapter
									.getItem(position - 1);
							Intent intent = new Intent(QdiActivity.this,
									TaskCenterPageActivity.class);
							intent.putExtra("qdidata", qdi);
							intent.putExtra("rid", requestId);
							startActivityForResult(intent, CPA_DETAIL);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else { // 混合
						ArrayList<AdTaskInfo> qdiItems = mixedAdapter
								.getQdiList();
						ArrayList<TaskInfo> taskItems = mixedAdapter
								.getTaskList();
						// Download rows come before tasks. Example: with 2 download rows, position
						// 2 opens cpaItems index 1 and position 4 opens taskList index 4 - 1 - 2 =
						// 1; this branch indexes the activity's own cpaItems and taskList fields.
						if (qdiItems != null && qdiItems.size() > 0) { // 先显示QDI
							if (qdiItems.size() > (position - 1)) {
								AdTaskInfo qdi = cpaItems
										.get(position - 1);
								Intent intent = new Intent(QdiActivity.this,
										CpaTaskInfoActivity.class);
								intent.putExtra("qdiAliad", qdi);
								intent.putExtra("rid", requestId);
								startActivityForResult(intent, CPA_DETAIL);
							} else {
								TaskInfo qdi = taskList
										.get(position - 1 - qdiItems.size());
								Intent intent = new Intent(QdiActivity.this,
										TaskCenterPageActivity.class);
								intent.putExtra("qdidata", qdi);
								intent.putExtra("rid", requestId);
								startActivityForResult(intent, CPA_DETAIL);
							}
						} else { // 再显示任务
							try {
								TaskInfo qdi2 = taskItems
										.get(position - 1);
								Intent intent = new Intent(QdiActivity.this,
										TaskCenterPageActivity.class);
								intent.putExtra("qdidata", qdi2);
								intent.putExtra("rid", requestId);
								startActivityForResult(intent, CPA_DETAIL);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});

		// The income screen opens only after the overlay has been dismissed.
		listLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isBlurShowing) {
					startActivity(new Intent(QdiActivity.this,
							MyincomeActivity.class));
				}
			}
		});

		// Finishes and, when a status listener is registered, reports VJ_CLOSE, the same as the
		// back key in onKeyDown.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBlurShowing) {
					finish();
					if (IVJAPI.state != null) {
						IVJAPI.state.appidStatus(IVJAPI.VJ_CLOSE);
					}
				}

			}
		});

		// Only flips the checkbox image and selectChecked; nothing else in this class reads
		// selectChecked.
		selectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectChecked) {
					selectImage.setImageDrawable(getResources().getDrawable(
							ResourceUtil.getDrawableId(QdiActivity.this,
									"vj_select_no")));
				} else {
					selectImage.setImageDrawable(getResources().getDrawable(
							ResourceUtil.getDrawableId(QdiActivity.this,
									"vj_select_ok")));
				}
				selectChecked = !selectChecked;
			}
		});

		shareTipSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareTipChecked) {
					shareTipSelectImage.setImageDrawable(getResources()
							.getDrawable(ResourceUtil.getDrawableId(
									QdiActivity.this, "vj_select_no")));
				} else {
					shareTipSelectImage.setImageDrawable(getResources()
							.getDrawable(ResourceUtil.getDrawableId(
									QdiActivity.this, "vj_select_ok")));
				}
				shareTipChecked = !shareTipChecked;
			}
		});
		
		closeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						blurBackground.setVisibility(View.GONE);
						isBlurShowing = false;
					}
				});

		// Close, cancel and share on the tip all persist the checkbox the same way: checked means
		// the tip should not appear again.
		shareTipCloseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareTipChecked) {
					PrefUtils.setFirstWXShare(false);
				} else {
					PrefUtils.setFirstWXShare(true);
				}
				shareTipLayout.setVisibility(View.GONE);
				shareTipVisible = false;
			}
		});
		
		shareTipCancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareTipChecked) {
					PrefUtils.setFirstWXShare(false);
				} else {
					PrefUtils.setFirstWXShare(true);
				}
				shareTipLayout.setVisibility(View.GONE);
				shareTipVisible = false;
			}
		});
		
		shareTipShareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareTipChecked) {
					PrefUtils.setFirstWXShare(false);
				} else {
					PrefUtils.setFirstWXShare(true);
				}
				shareTipLayout.setVisibility(View.GONE);
				shareTipVisible = false; 
				// Carries on the share that opened the tip, using shareTask and the target
				// recorded in shareToWall.
				if (shareToWall) {
					shareTask(shareTask, "wall");
				} else { 
					shareTask(shareTask, "firend"); 
				} 
			} 
		});

		// Tapping the share bar's backdrop hides the bar.
		bottomLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideBottomBar();
					}
				});
		// Acts only when the task allows friend sharing. The first time, the share waits for the
		// tip's share button; after that it shares at once. The bar is hidden either way.
		friendLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareTask.isFriendShareEnabled()) {
							if (PrefUtils.isFirstWXShare()) {
								shareTipVisible = true;
								shareTipLayout.setVisibility(View.VISIBLE);
								shareToWall = false;
								
								// The tip's checkbox image is reset from shareTipChecked because
								// the tip can be reopened after being closed.
								if (shareTipChecked) {
									shareTipSelectImage.setImageDrawable(getResources()
											.getDrawable(ResourceUtil
													.getDrawableId(QdiActivity.this,
															"vj_select_ok")));
								} else {
									shareTipSelectImage.setImageDrawable(getResources()
											.getDrawable(ResourceUtil
													.getDrawableId(QdiActivity.this,
															"vj_select_no")));
								}
							} else {
								shareTipLayout.setVisibility(View.GONE);
								shareTipVisible = false;
								shareTask(shareTask, "firend");
							}
							hideBottomBar();
						}
					} 
				}); 

		wallLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareTask.isWallShareEnabled()) {
							if (PrefUtils.isFirstWXShare()) {
								shareTipVisible = true;
								shareTipLayout.setVisibility(View.VISIBLE);
								shareToWall = true;
								if (shareTipChecked) {
									shareTipSelectImage.setImageDrawable(getResources()
											.getDrawable(ResourceUtil
													.getDrawableId(QdiActivity.this,
															"vj_select_ok")));
								} else {
									shareTipSelectImage.setImageDrawable(getResources()
											.getDrawable(ResourceUtil
													.getDrawableId(QdiActivity.this,
															"vj_select_no")));
								}
							} else {
								shareTipLayout.setVisibility(View.GONE);
								shareTipVisible = false; 
								shareTask(shareTask, "wall"); 
							}

							hideBottomBar();
						}
					}
				});

		// This path skips the tip and does not hide the bar here; shareTask hides it after
		// starting WeiBoShareActivity.
		sinaWeiboLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareTask.isWeiboShareEnabled()) {
							shareTask(shareTask, "sinaweibo");
						}
					}
				});

		shareCancelText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideBottomBar();
					}
				});

		// Submit dismisses the overlay in the same way as the close button.
		submitView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						blurBackground.setVisibility(View.GONE);
						isBlurShowing = false;
					}
				});

		// When setupList runs again from onConfigurationChanged, this restores the tip's
		// visibility, but only while the first-share flag is still set.
		if (PrefUtils.isFirstWXShare()) {
			if (shareTipVisible) {
				shareTipLayout.setVisibility(View.VISIBLE);
			} else {
				shareTipLayout.setVisibility(View.GONE);
			}
		}

		// The overlay is hidden at the end of setup whatever its state, so the close and submit
		// listeners matter only if something shows it again.
		blurBackground.setVisibility(View.GONE);
		isBlurShowing = false;
	}

	/**
	 * Shortens the task's share link first; the success callback reads data.shortUrl and appends
	 * it to the title text. Types "wall" and "firend" go to ShareTipHelper with the icon file
	 * taken from the bitmap disk cache. Any other type stores the short link on the task and opens
	 * WeiBoShareActivity under SINA_CPA_DETAIL. Errors and failures only show a toast.
	 */
	private void shareTask(final TaskInfo task, final String type) {

		taskApi.shortenUrl(this, task.getShareLink(),
				new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onError(String code, String message) {
						Toast.makeText(QdiActivity.this,
								"分享失败，请重新分享", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(JSONObject object, boolean cache) {
						JSONObject obj = object.optJSONObject("data");
						String shortUrl = obj.optString("shortUrl");

						if (type.equals("wall")) {
							try {
								Toast.makeText(QdiActivity.this, "分享操作正在后台进行",
										Toast.LENGTH_SHORT).show();
								ShareTipHelper.shareToTimeline(
										QdiActivity.this,
										BitmapUtilsHolder.getBitmapUtils(
												QdiActivity.this).getBitmapFileFromDiskCache(
												task.getIcon()),
										task.getTitle()
												+ "\n点击链接查看详情\n" + shortUrl,
										task.getTitle());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (type.equals("firend")) {
							try {
								Toast.makeText(QdiActivity.this, "分享操作正在后台进行",
										Toast.LENGTH_SHORT).show();
								ShareTipHelper.shareTextToWeChat(
										QdiActivity.this,
										BitmapUtilsHolder.getBitmapUtils(
												QdiActivity.this).getBitmapFileFromDiskCache(
												task.getIcon()),
										task.getTitle()
												+ "\n点击链接查看详情\n" + shortUrl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							
							task.setShareLink(shortUrl);
							Intent intent = new Intent(QdiActivity.this,
									WeiBoShareActivity.class);
							intent.putExtra("data", task);
							intent.putExtra("rid", requestId);
							startActivityForResult(intent, SINA_CPA_DETAIL);
							hideBottomBar();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(QdiActivity.this, "网络连接不稳定，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Refreshed by the check methods just before initData decides whether to start.
	 */
	private boolean hasPhonePermission = false;
	private boolean hasStoragePermission = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When IVJAPI.midStute is false, only the back button is wired and no data loads. Otherwise
	 * taskApi is created before setupList and the first load, and every loadPage call depends on
	 * it.
	 */
	private void initWall() {
		if (IVJAPI.midStute) {
			enabled = true;

			if (IVJAPI.state != null)
				IVJAPI.state.appidStatus(IVJAPI.VJ_ON_PRESENT);

			AppUtils.init(this);
			PrefUtils.init(this);
			sharedListener.add(this);

			// Runs before the first request so that the static longitude and latitude are set when
			// loadPage sends them.
			fetchLocation();

			showLoading();

			taskApi = new ApiClient();

			setupList();

			// Mode 1 fetches 10 native ads and then loads page type 1; mode 2 loads tasks directly
			// with type 2; other modes fetch 3 ads and then load type 3.
			if (IVJAPI.getAdMode().intValue() == 1) {// cpa广告
				loadCpaAds();
			} else if (IVJAPI.getAdMode().intValue() == 2) {
				loadPage(2);
			} else {
				loadDefaultAds();// 此处产生待请求的ad
			}
		} else {
			backLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
							if (IVJAPI.state != null) {
								IVJAPI.state.appidStatus(IVJAPI.VJ_CLOSE);
							}
						}
					});
		}

	}

	/**
	 * Static map keyed by app name, used to skip ads already reported; it is cleared whenever
	 * cpaPage is 1.
	 */
	public static Map<String, NativeResponse> adCache = new HashMap<String, NativeResponse>();

	/**
	 * The request body built from the latest native ads; it stays empty until cacheAdResponse
	 * runs, and the handler resets it to "" after every response.
	 */
	private String adResponseJson = "";
	private BdSdkRequest adRequest;

	/**
	 * Example: page 1 returns apps A, B and A again, so the cache is cleared, A and B are added
	 * and the second A is skipped, leaving 2 apps in adRequest. On later pages, any app already
	 * cached is left out of the request. Size and points are converted to strings with + "".
	 */
	private void cacheAdResponse(List<NativeResponse> responseList) {
		adRequest = new BdSdkRequest();
		adRequest.setIsBdSdk("1");

		ArrayList<BdSdkApp> apps = new ArrayList<BdSdkApp>();

		if (cpaPage == 1) {
			adCache.clear();
		}

		for (int i = 0; i < responseList.size(); i++) {
			if (adCache.containsKey(responseList.get(i).getAppName())) {
				continue;
			}
			BdSdkApp app = new BdSdkApp();
			app.setAppDesc(responseList.get(i).getDesc());
			app.setAppIcon(responseList.get(i).getIconUrl());
			app.setAppName(responseList.get(i).getAppName());
			app.setAppSize(responseList.get(i).getAppSize() + "");
			app.setPackageName(responseList.get(i).getAppPackage());
			app.setRewardIntergal(responseList.get(i).getAppPoint() + "");

			apps.add(app);

			adCache.put(responseList.get(i).getAppName(), responseList.get(i));
		}

		adRequest.setApps(apps);

		adResponseJson = TextHelper.textOf(adRequest);

		Logger.d("tester", "baddu:"+adResponseJson + ":"+ responseList.size());
	}

	/**
	 * Uses the same "_0" user name suffix as loadCpaAds; the two differ only in batch size (3
	 * against 10) and in the page type loaded afterwards (3 against 1).
	 */
	private void loadDefaultAds() {
		OffersManager.showOffers(this);
		Logger.d("tester", "user:"+AppUtils.userName + "_0");
		OffersManager.setUserName(this, AppUtils.userName+ "_0");
		loadNativeAdsSmall(this); 
	}

	private void loadCpaAds() {
		OffersManager.showOffers(this);
		Logger.d("tester", "user:"+AppUtils.userName + "_0");
		OffersManager.setUserName(this, AppUtils.userName + "_0");
		loadNativeAds(this);
	}

	/**
	 * Success and failure both go on to loadPage(1), so the page loads even without ads; after a
	 * failure adResponseJson keeps its last value, which the handler will have reset to "".
	 */
	public void loadNativeAds(Activity activity) {
		NativeManager nativeManager = new NativeManager(activity, AppConfig.appKey, AppConfig.appId, 
				new NativeManager.NativeLoadAdListener() {
			@Override
			public void onNativeLoad(List<NativeResponse> arg0) {
				Logger.d("tester", "baddu:"+arg0 + ":"+ (arg0 == null ? 0 : arg0.size()));
				if (arg0 != null) { 
					cacheAdResponse(arg0);
				}
				loadPage(1);
			}

			@Override
			public void onNativeFail(String arg0) {
				loadPage(1); 
			}

		});
		nativeManager.loadAd(10); 
	}

	public void loadNativeAdsSmall(Activity activity) {
		NativeManager nativeManager = new NativeManager(activity, AppConfig.appKey, AppConfig.appId, 
				new NativeManager.NativeLoadAdListener() {
					@Override
					public void onNativeLoad(List<NativeResponse> arg0) {
						Logger.d("tester", "baddu:"+arg0 + ":"+ (arg0 == null ? 0 : arg0.size()));
						if (arg0 != null) {
							cacheAdResponse(arg0);
						}
						loadPage(3);
					}

					@Override
					public void onNativeFail(String arg0) {
						loadPage(3);
					}

				});
		nativeManager.loadAd(3); 

	}

	/**
	 * If a fetch yields no apps that are new to adCache, or fails, showMore is turned off and no
	 * page is requested; otherwise page type 1 is loaded.
	 */
	public void loadNativeAdsOrRefresh(Context activity) {
		NativeManager nativeManager = new NativeManager(activity, AppConfig.appKey, AppConfig.appId,
				new NativeManager.NativeLoadAdListener() {

					@Override
					public void onNativeLoad(List<NativeResponse> arg0) {
						if (arg0 != null) {
							cacheAdResponse(arg0); 
						} 
						
						Logger.d("tester", adRequest.getApps().size()+"------");
						if (adRequest.getApps().size() == 0) {
							mixedAdapter.showMore = false;
							mixedAdapter.notifyDataSetChanged(); 
						} else {
							loadPage(1); 
						}
					}

					@Override
					public void onNativeFail(String arg0) {
						mixedAdapter.showMore = false;
						mixedAdapter.notifyDataSetChanged();
					}

				});
		nativeManager.loadAd(3);

	}

	/**
	 * Before M no runtime permission check is needed; from M on, phone state and storage must both
	 * be granted already, or a dialog offers only settings or exit.
	 */
	@Override
	public void initData() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPhonePermission();
			checkStoragePermission();
			if (hasPhonePermission && hasStoragePermission) {
				initWall();
			} else {
				showPermissionDialog();
			}
		} else {
			initWall();
		}
	}

	private void checkPhonePermission() {
		if (AppUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
			hasPhonePermission = true;
		} else {
			hasPhonePermission = false;
		}
	}

	private void checkStoragePermission() {
		if (AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			hasStoragePermission = true;
		} else {
			hasStoragePermission = false;
		}
	}

	/**
	 * Requests storage with request code 1, which onRequestPermissionsResult handles; both
	 * branches make the same request.
	 */
	private void requestStoragePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		} else {
			// 申请权限，其中的1是请求码
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
	}

	/**
	 * Code 0 handles the phone result: if it is granted, storage is checked and either requested
	 * or the wall starts. Code 1 handles storage: if it is granted, the wall starts. A single
	 * denied result shows the dialog, and empty result arrays are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkStoragePermission();
				if (!hasStoragePermission) {
					requestStoragePermission();
				} else {
					initWall();
				}
			} else if (grantResults.length == 1) {
				showPermissionDialog();
			}
		} else if (requestCode == 1) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initWall();
			} else if (grantResults.length == 1) {
				showPermissionDialog();
			}
		} 
	}

	/**
	 * Opens this app's system details page and finishes this activity.
	 */
	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse("package:" + getPackageName());
		intent.setData(uri);
		startActivity(intent);
		finish();
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose exit or settings.
	 */
	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("权限申请");
		builder.setMessage("请在设置-应用-当前应用-权限管理中开启电话、存储、位置信息权限，否则无法正常使用");
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				});
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openAppSettings();
					}

				});
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * The page number sent with each request; onSuccess also compares it with LOADTYPE_DEFAULT to
	 * choose between replacing and appending the lists.
	 */
	int requestMode = 1;
	/**
	 * Example: in mode 2, onLoadMore raises pageInd from 1 to 2 and calls loadPage(2), which sends
	 * requestMode "2" and type "2"; since 2 is not 1, the response is appended. LOADTYPE_REFRESH
	 * always sends page 1 and clears the current-task flag, while type 1 sends cpaPage.
	 */
	public void loadPage(final int type) { 
		loadType = type;
		switch (type) {
		case LOADTYPE_DEFAULT:
			requestMode = cpaPage;
			break;
		case LOADTYPE_MORE:
			requestMode = pageInd;
			break;
		case LOADTYPE_REFRESH:
			PrefUtils.setCurrentTask(false);
			requestMode = LOADTYPE_DEFAULT;
			break;
		default:
			break;
		}
		// Arguments are the page, the static location strings, the load type, an empty string and
		// the pending ad JSON.
		taskApi.postQdiWithBody(QdiActivity.this,
				requestMode + "", longitude, latitude, type + "", "",
				adResponseJson, new ApiClient.ApiCallback<JSONObject>() {
							@Override
							public void onError(String code, String message) {
								// Footer state 2 is set here directly and again by the
								// REQUEST_ERROR message.
								hideLoading();
								handler.sendEmptyMessage(REQUEST_ERROR);
								listView.setFooterState(2);
							}

							@Override
							public void onSuccess(JSONObject object, boolean cache) {
								hideLoading();
								// The unit is taken from every successful HTTP response, even when
								// "result" is not "1".
								unitName = object.optString("unit");
								String result = object.optString("result");

								// Only "1" counts as success; any other result goes to the error
								// message.
								if (result.equals("1")) {
									JSONObject optionalResp = object
											.optJSONObject("optional_resp");
									// A missing optional_resp gives "", which sets hasNextPage
									// false on more and refresh loads.
									String retNextPage = optionalResp == null ? "" : optionalResp
											.optString("isNextPage");
									switch (type) {
									case LOADTYPE_DEFAULT:// 默认刷新
										JSONObject option = object.optJSONObject("option");
										// Default and refresh loads read an "option" object from
										// the response.
										downloadNextPage = option.optInt("isdownloadadnextpage");
										break;
									case LOADTYPE_MORE:
										if ("1".equals(retNextPage)) {
											hasNextPage = true;
										} else {
											hasNextPage = false;
										}
										break;
									case LOADTYPE_REFRESH:
										if ("1".equals(retNextPage)) {
											hasNextPage = true;
										} else {
											hasNextPage = false;
										}
										JSONObject option2 = object.optJSONObject("option");
										downloadNextPage = option2.optInt("isdownloadadnextpage");
										break;
									default:
										break;
									}
									// optString returns "" rather than null for a missing key, so
									// setUserId always runs, storing "" when there is no user id.
									String userId = object.optString("user_id");
									if (userId != null) {
										PrefUtils.setUserId(userId);
									} 
									requestId = object.optString("rid");
									TaskResponse taskResponse = new TaskResponse();
									taskResponse.parseJson(object);
									pageInfo = taskResponse.getUserStatus();
									// Page one replaces both lists; later pages append only when
									// the existing list and the new one are both non-null, so a
									// null list stays null.
									if (requestMode == LOADTYPE_DEFAULT) {
										taskList = taskResponse.getTaskList();
										cpaItems = taskResponse.getCpaList();
									} else {// 加载更多
										if (taskList != null && taskResponse.getTaskList() != null) {
											taskList.addAll(taskResponse.getTaskList());
										}
										if (cpaItems != null && taskResponse.getCpaList() != null) {
											cpaItems.addAll(taskResponse.getCpaList());
										}
									}
									// The UI update is posted to the handler instead of being made
									// inside the callback.
									handler.sendEmptyMessage(REQUEST_SUCCESS);
								} else {
									handler.sendEmptyMessage(REQUEST_ERROR);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(QdiActivity.this, "网络连接不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
								hideLoading();
								handler.sendEmptyMessage(REQUEST_ERROR);
								listView.setFooterState(2);
							} 
							}); 
		// Counts requests sent, not responses received.
		pageCounter++; 
	} 
	
	public void hideBottomBar() { 
		bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets paging and firstPage, then repeats the initial load for the mode; unlike reloadData
	 * it neither resets hasNextPage nor shows the loading view.
	 */
	@Override
	public void onRefresh() {
		firstPage = true;
		requestMode = LOADTYPE_DEFAULT;
		pageInd = 1;
		cpaPage = 1;
		if (IVJAPI.getAdMode().intValue() == 1) {// cpa广告
			loadCpaAds();
		} else if (IVJAPI.getAdMode().intValue() == 2) {
			loadPage(2);
		} else {
			loadDefaultAds();// 此处产生待请求的ad
		}
	}

	/**
	 * Used after returning from detail screens and on the "taskinfo" intent: restarts from page
	 * one with the loading view shown.
	 */
	public void reloadData() {
		hasNextPage = true;
		firstPage = true;
		requestMode = LOADTYPE_DEFAULT;
		pageInd = 1;
		cpaPage = 1;
		showLoading();
		if (IVJAPI.getAdMode().intValue() == 1) {// cpa广告
			loadCpaAds();
		} else if (IVJAPI.getAdMode().intValue() == 2) {
			loadPage(2);
		} else {
			loadDefaultAds();// 此处产生待请求的ad
		}
	}

	/**
	 * Mode 1 raises cpaPage and fetches ads again without checking hasNextPage or the network; the
	 * other two branches are identical and require both before raising pageInd.
	 */
	@Override
	public void onLoadMore() {
		if (IVJAPI.getAdMode().intValue() == 1) {// cpa广告
			cpaPage = cpaPage + 1;
			loadCpaAds();
		} else if (IVJAPI.getAdMode().intValue() == 2) {
			if (hasNextPage) {
				boolean isNetConnected = NetworkUtils
						.isNetworkAvailable(this);
				if (isNetConnected) {
					pageInd = pageInd + 1;
					loadPage(2);
				} else {
					Toast.makeText(this, "网络连接不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
					listView.setFooterState(2);
				}
			} else {
				listView.setFooterState(1);
			}
		} else {
			if (hasNextPage) {
				boolean isNetConnected = NetworkUtils
						.isNetworkAvailable(this);
				if (isNetConnected) {
					pageInd = pageInd + 1;
					loadPage(2);
				} else {
					Toast.makeText(this, "网络连接不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
					listView.setFooterState(2);
				}
			} else {
				listView.setFooterState(1);
			}
		}
	}

	/**
	 * Builds a new list in the same order. Installed packages are matched against each item's
	 * schemaUrl; remove both tests membership and consumes the entry, so a duplicate schemaUrl
	 * matches only once.
	 */
	private void filterTaskItems() {
		DownloadDao dao = DownloadDao.getInstance(this);
		ArrayList<String> filters = (ArrayList<String>) AppUtils.getAppPackage(this);// 用户安装app
		ArrayList<AdTaskInfo> newCpaItems = new ArrayList<AdTaskInfo>();
		if (cpaItems != null) {
			for (int i = 0; i < cpaItems.size(); i++) {
				// For adType "2": a task level other than "0" is kept. At level "0", an
				// uninstalled item is kept; an installed one is kept if it has a download record,
				// otherwise unless callbackType is "1".
				if (cpaItems.get(i).getAdType().equals("2")) {
					if (cpaItems.get(i).getCurTaskLevel().equals("0")) {
						if (filters.remove(cpaItems.get(i).getSchemaUrl())) {
							if (dao.getByPackageName(cpaItems.get(i)
									.getSchemaUrl()) != null) {
								newCpaItems.add(cpaItems.get(i));
							} else {
								if (!cpaItems.get(i).getCallbackType().equals("1")) {
									newCpaItems.add(cpaItems.get(i));
								}
							}
						} else {
							newCpaItems.add(cpaItems.get(i));
						}
					} else {
						newCpaItems.add(cpaItems.get(i));
					}
				} else if (cpaItems.get(i).getAdType().equals("1")) {
					if (cpaItems.get(i).getCurTaskLevel().equals("0")) {
						if (filters.remove(cpaItems.get(i).getSchemaUrl())) {
							if (dao.getByPackageName(cpaItems.get(i)
									.getSchemaUrl()) != null) {
								newCpaItems.add(cpaItems.get(i));
							} else {
								if (!cpaItems.get(i).getCallbackType().equals("1")) {
									newCpaItems.add(cpaItems.get(i));
								}
							}
						} else {
							newCpaItems.add(cpaItems.get(i));
							PrefUtils.getFlag(cpaItems.get(i)
									.getSchemaUrl() + "_" + cpaItems.get(i).getTitle()); 
						} 
					}    
				} else {
					// Any other adType is kept only when its schemaUrl is not installed.
					if (!filters.remove(cpaItems.get(i).getSchemaUrl())) {
						newCpaItems.add(cpaItems.get(i));
					}
				}
			}
		}
		cpaItems = newCpaItems;
	}
 
	/**
	 * Reports newly shown items before showing the empty view, and sets footer state 1 after each
	 * success.
	 */
	private void refreshTaskAdapter() { 
		taskCenterAdapter.setTasks(taskList);
		reportShown();
		if (taskList == null) {
			listView.showEmpty();
		}
		listView.setFooterState(1);
	}

	private void refreshCpaAdapter() {
		cpaAdapter.setItems(cpaItems);
		reportShown();
		if (cpaItems == null) {
			listView.showEmpty();
		}
		listView.setFooterState(1);
	}

	/**
	 * Repeats setupList's mixed-mode rules on fresh data: filter first, then cap the first page at
	 * two download rows.
	 */
	private void refreshMixedAdapter() {
		filterTaskItems();

		if (unitName != null && unitName.equals("元")) {
			titleText.setText("免费获取收益");
		} else {
			if (unitName != null) {
				titleText.setText("免费获取" + unitName);
			}
		}

		mixedAdapter.setTaskList(taskList);
		if (firstPage) {
			if (cpaItems != null && taskList != null) {
				if (cpaItems.size() > 2) {
					ArrayList<AdTaskInfo> qdiList = new ArrayList<AdTaskInfo>();
					qdiList.add(cpaItems.get(0));
					qdiList.add(cpaItems.get(1));
					mixedAdapter.setQdiList(qdiList);
				} else {
					firstPage = false;
					mixedAdapter.setQdiList(cpaItems);
				}
				mixedAdapter.showMore = true;
			}

		} else {
			mixedAdapter.setQdiList(cpaItems);
			mixedAdapter.showMore = true;
		}
		reportShown();
		notifyAdapter(mixedAdapter);
		if (cpaItems != null && taskList == null) {
			listView.showEmpty();
		}
		// Only a refresh-type load scrolls back to the top; appended pages keep the scroll
		// position.
		if (loadType == LOADTYPE_REFRESH) {
			listView.setSelection(0);
		}
		listView.setFooterState(1);
	}

	private static final int REQUEST_SUCCESS = 0x0;
	private static final int REQUEST_ERROR = 0x1;
	/**
	 * Used as request codes for the detail and share screens; onActivityResult compares the
	 * returned result code with the same values.
	 */
	private static final int CPA_DETAIL = 1000;
	private static final int SINA_CPA_DETAIL = 5000;
	int pageCounter = 0;
	/**
	 * Created during construction on the main thread, so its messages run there. Whatever the
	 * message, it clears the pending ad data and stops the refresh spinner, so an ad batch is sent
	 * only with the request that follows its fetch.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
				case REQUEST_SUCCESS:
					// Filters again because the response has just replaced or extended cpaItems.
					filterTaskItems();
	
					if (unitName != null && unitName.equals("元")) {
						titleText.setText("免费获取收益");
					} else {
						if (unitName != null) {
							titleText.setText("免费获取" + unitName);
						}
					}
	
					if (IVJAPI.getAdMode().intValue() == 1) {// cpa广告
						refreshCpaAdapter(); 
					} else if (IVJAPI.getAdMode().intValue() == 2) {
						refreshTaskAdapter(); 
					} else {
						refreshMixedAdapter(); 
					} 
					break;
				case REQUEST_ERROR: 
						listView.setFooterState(2);
					break;
				default:
				break;
			} 
			//清空请求的广告数据
			adResponseJson = "";
			adRequest = null;
			listView.stopRefresh();
		}
	};

	/**
	 * Sends a GET to the given URL and ignores every outcome.
	 */
	private void reportClick(String clickUrl) {
		taskApi.getByUrl(this, clickUrl,
				new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onError(String code, String message) {
					}

					@Override
					public void onSuccess(JSONObject object, boolean cache) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * The enabled and sharable flags mark items already reported: each unflagged item is flagged
	 * and its imap URL requested once, so appended pages report only their new items.
	 */
	private void reportShown() {
		if (cpaItems != null) {
			for (int i = 0; i < cpaItems.size(); i++) {
				AdTaskInfo item = cpaItems.get(i);
				if (!item.isEnabled()) {
					item.setEnabled(true);
					reportClick(item.getImapUrl());
				}
			}
		}
		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				TaskInfo task = taskList.get(i);
				if (!task.isSharable()) {
					task.setSharable(true);
					reportClick(task.getImapUrl());
				}
			}
		}
	}

	/**
	 * Static strings sent with every page request; both are "" when the location is unknown or
	 * permission is missing.
	 */
	public static String longitude = "";
	public static String latitude = "";
	/**
	 * The task the share bar acts on, read by the friend, wall, weibo and tip buttons.
	 */
	TaskInfo shareTask;

	/**
	 * Uses only last-known fixes, preferring GPS and falling back to the network provider; no new
	 * fix is requested.
	 */
	void fetchLocation() {
		int granted = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		if (granted == PackageManager.PERMISSION_GRANTED) {
			LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			locManager.getProviders(true).iterator();
			Location bestLocation = locManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (bestLocation == null) {
				bestLocation = locManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if (bestLocation != null) {
				latitude = String.valueOf(bestLocation.getLatitude());
				longitude = String.valueOf(bestLocation.getLongitude());
			} else {
				latitude = "";
				longitude = "";
			}
		} else {
			latitude = "";
			longitude = "";
		}
	}

	/**
	 * Inflates the layout again and rebinds views; setupList rebuilds the adapters from the
	 * current lists without a new request. When midStute is false, back only finishes, without
	 * reporting a status.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(ResourceUtil.getLayoutId(this, "vj_activity_qdi"));
		enabled = true;

		if (IVJAPI.midStute) {
			bindViews();
			setupList();
		} else {
			backLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "back"));
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Reloads from page one when the returned result code equals CPA_DETAIL or SINA_CPA_DETAIL.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == CPA_DETAIL) {
			reloadData();
		} else if (resultCode == SINA_CPA_DETAIL) {
			reloadData();
		}
	}

	/**
	 * Shows the whole filtered cpaItems list with showMore on, ignoring the first-page cap of two.
	 */
	public void refreshAll() {
		filterTaskItems();

		if (unitName != null && unitName.equals("元")) {
			titleText.setText("免费获取收益");
		} else {
			if (unitName != null) {
				titleText.setText("免费获取" + unitName);
			}
		}

		mixedAdapter.setTaskList(taskList);
		reportShown();
		mixedAdapter.showMore = true;
		mixedAdapter.setQdiList(cpaItems);
		notifyAdapter(mixedAdapter); 
		if (cpaItems != null && taskList == null) {
			listView.showEmpty();
		}
		listView.setFooterState(1);
	}

	/**
	 * Synchronized on the activity, so notifications sent through this method do not overlap.
	 */
	private synchronized void notifyAdapter(BaseAdapter adapter) {
		adapter.notifyDataSetChanged(); 
	}
	
	/**
	 * The back key is consumed: it finishes and reports VJ_CLOSE even while the overlay is
	 * showing, unlike the header back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (IVJAPI.state != null) {
				IVJAPI.state.appidStatus(IVJAPI.VJ_CLOSE);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
