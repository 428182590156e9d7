/*
 * Hosts the app's main tabbed screen: four tabs, each a WebViewFragment that is created on first
 * use in R.id.content, and then only hidden or shown, so that one page is visible at a time. At
 * startup it registers with the push SDK, tries an automatic re-login from stored credentials
 * within the stored offline window, registers with the WeChat SDK, checks for an app update, and
 * starts periodic location updates that are written to preferences. Login state in shared
 * preferences ("is_logined", "login_id") decides whether the fourth tab opens LoginActivity and
 * whether the unread-message badge is fetched. Two receivers tie in outside events: a quit
 * broadcast returns the screen to the home tab, and connectivity changes re-run login().
 */
package com.fenrorel.jinchanggjj.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenrorel.jinchanggjj.Constants;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.fragment.WebViewFragment;
import com.fenrorel.jinchanggjj.utils.DeviceUtils;
import com.fenrorel.jinchanggjj.utils.DialogHelper;
import com.fenrorel.jinchanggjj.utils.HttpUtil;
import com.fenrorel.jinchanggjj.utils.LogUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.Utils;
import com.fenrorel.jinchanggjj.utils.VolleyInterface;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout homeLinearLayout;
	private LinearLayout communicatLinearLayout;
	private LinearLayout businessLinearLayout;
	private RelativeLayout userLinearLayout;
	private FragmentManager fragmentManager;
	/**
	 * The tab fragments stay null until their tab is first selected. After that the same instances
	 * are kept and only hidden or shown, so each page keeps its loaded state between tab switches.
	 */
	private WebViewFragment homeFragment;
	private WebViewFragment communicatFragment;
	private WebViewFragment businessFragment;
	private WebViewFragment userSettingFragment;
	private ProgressDialog updateProgressDialog;
	private String token = "";
	/**
	 * Static so that other classes can read it without an instance. onResume sets it true and
	 * onPause sets it false.
	 */
	public static boolean isForeground = false;
	/**
	 * Makes checkUpdate() return early while a check or its dialog is pending. The success
	 * callback, its exception path and the dialog buttons clear it.
	 */
	private boolean isUpdating = false;
	/**
	 * Created on the first successful unread-count response and bound to view_red. Later responses
	 * only change its number.
	 */
	private QBadgeView mQBadgeView;
	private View view_red;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	private IWXAPI iwxapi;
	/**
	 * Last location fix, kept at 0 until MyLocationListener receives its first callback.
	 */
	private double longitude = 0;
	private double latitude = 0;
	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 means the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;
	/**
	 * login() sets this false on entry and sets it back to true on every path it takes. The
	 * connectivity receiver re-runs login() only while it is true.
	 */
	private boolean canLoginOnConnect;

	/**
	 * The calls below depend on their order: initView must run before initTab, and fragmentManager
	 * must be assigned before setTabSelection, because both dereference those fields. The
	 * receivers and the location client created here are released in onDestroy.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 不恢复保存的Fragment：WebViewFragment没有无参构造，且下面会重新添加首页
		super.onCreate(null);
		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		//init tag view
		initView();
		
		//极光推送注册
		init();
		
		//登录
		login();
		
		//注册微信
		regToWx();
		
		//获取fragment管理器
		fragmentManager = getSupportFragmentManager();
		
		//首页
		setTabSelection(0);
		
		//初始化首页选中状态
		initTab(0);
		
		//升级
		checkUpdate();
		
		//注册广播
		registerReceivers();
		
		//初始化定位信息
		initLocation();
	}

	/**
	 * 广播注册
	 */
	private void registerReceivers() {
		// Receives the app's quit broadcast; the receiver resets the screen to the home tab. It
		// stays registered until onDestroy, so it also fires while the activity is paused.
		IntentFilter intentFilter = new IntentFilter(Constants.QUIT_APP_BROADCAST);
		registerReceiver(receiver, intentFilter);
		
		// Each connectivity change can trigger an automatic re-login through
		// connectionChangeReceiver.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionChangeReceiver, filter);
	}

	/**
	 * 注册到微信
	 */
	private void regToWx() {
		// Any exception from the WeChat SDK is swallowed, so onCreate continues and iwxapi may
		// stay null.
		try {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			// 将该app注册到微信
			iwxapi.registerApp("YOUR_WX_APP_ID");
		} catch (Exception e) {
		}
	}

	/**init tag view
	 * 
	 */
	private void initView() {
		// The ids tab_first through tab_fourth correspond to indexes 0 to 3 in setTabSelection and
		// initTab.
		homeLinearLayout = (LinearLayout) findViewById(R.id.tab_first);
		homeLinearLayout.setOnClickListener(this);
		communicatLinearLayout = (LinearLayout) findViewById(R.id.tab_second);
		communicatLinearLayout.setOnClickListener(this);
		businessLinearLayout = (LinearLayout) findViewById(R.id.tab_third);
		businessLinearLayout.setOnClickListener(this);
		userLinearLayout = (RelativeLayout) findViewById(R.id.tab_fourth);
		// view_red is the anchor view that the unread-message badge attaches to.
		view_red = findViewById(R.id.view_red);
		userLinearLayout.setOnClickListener(this);

		// init updateProgressDialog
		updateProgressDialog = new ProgressDialog(getApplicationContext());
		// Set up as a determinate bar from 0 to 100 that the user cannot dismiss, by touch or by
		// back.
		updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
		updateProgressDialog.setIndeterminate(false);
		updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updateProgressDialog.setMax(100);
		updateProgressDialog.setProgress(0);
		updateProgressDialog.setCanceledOnTouchOutside(false);
		updateProgressDialog.setCancelable(false);
		
	}

	/**click item
	 * 
	 * @param index
	 */
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Valid indexes are 0 to 3. Any other value still hides every fragment and commits, which
		// leaves the content area empty.
		switch (index) {
		case 0:
			// 如果homeFragment为空，则创建一个并添加到界面上
			if (homeFragment == null) {
				// The first selection builds the fragment with its title and page URL and adds it
				// to R.id.content. Later selections take the else branch and only show it.
				homeFragment = new WebViewFragment(getString(R.string.app_name), "http://www.housing-fund.example/cmsly/moveApp/moveAppMainHome.do?cellphonetype=android");
				transaction.add(R.id.content, homeFragment);
			} else {
				// 如果homeFragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
			}
			break;
		case 1:
			// 如果communicatFragment为空，则创建一个并添加到界面上
			if (communicatFragment == null) {
				communicatFragment = new WebViewFragment("互动交流", "http://www.housing-fund.example/cmsly/moveApp/interactiveCommunication.do?cellphonetype=android");
				transaction.add(R.id.content, communicatFragment);
			} else {
				// 如果communicatFragment不为空，则直接将它显示出来
				transaction.show(communicatFragment);
			}
			break;
		case 2:
			// 如果businessFragment为空，则创建一个并添加到界面上
			if (businessFragment == null) {
				businessFragment = new WebViewFragment("业务办理", "http://www.housing-fund.example/cmsly/moveApp/businessManagement.do?cellphonetype=android");
				transaction.add(R.id.content, businessFragment);
			} else {
				// 如果businessFragment不为空，则直接将它显示出来
				transaction.show(businessFragment);
			}
			break;
		case 3:
			// 如果userSettingFragment为空，则创建一个并添加到界面上
			if (userSettingFragment == null) {
				userSettingFragment = new WebViewFragment("我的", "http://www.housing-fund.example/cmsly/moveApp/personalCenter.do?cellphonetype=android");
				transaction.add(R.id.content, userSettingFragment);
			} else {
				// 如果userSettingFragment不为空，则直接将它显示出来
				transaction.show(userSettingFragment);
			}
			break;
		}
		// commit() throws if it runs after the activity has saved its state. Tab clicks happen
		// while the activity is in front, whereas the quit receiver, which can run in the
		// background, uses commitAllowingStateLoss.
		transaction.commit();
	}

	/**hide all Fragment
	 * 
	 * @param transaction
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// Hides only fragments that have been created. Exceptions are swallowed so that the caller
		// still commits its transaction.
		try {
			if (homeFragment != null) {
				transaction.hide(homeFragment);
			}

			if (communicatFragment != null) {
				transaction.hide(communicatFragment);
			}

			if (businessFragment != null) {
				transaction.hide(businessFragment);
			}
			if (userSettingFragment != null) {
				transaction.hide(userSettingFragment);
			}
		} catch (Exception e) {
		}

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_first:
			setTabSelection(0);
			initTab(0);
			break;

		case R.id.tab_fourth:
			// Logged-out users are sent to LoginActivity with request code 50, and the tab does
			// not switch yet. onActivityResult switches to tab 3 when that login returns
			// RESULT_OK.
			if (!PreferencesUtils.getSharePreBoolean(getApplicationContext(), "is_logined")) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivityForResult(intent, 50);
			} else {
				setTabSelection(3);
				initTab(3);
			}
			break;
		case R.id.tab_second:
			setTabSelection(1);
			initTab(1);
			break;
		case R.id.tab_third:
			setTabSelection(2);
			initTab(2);
			break;
		default:
			break;
		}
	}

	/**设置tab选中状态
	 * 
	 * @param index
	 */
	private void initTab(int index) {
		// Changes only the selected state of the tab views, so each call must be paired with
		// setTabSelection for the same index. An unknown index leaves every tab unchanged.
		switch (index) {
		case 0:
			try {
				homeLinearLayout.setSelected(true);
				communicatLinearLayout.setSelected(false);
				businessLinearLayout.setSelected(false);
				userLinearLayout.setSelected(false);
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				homeLinearLayout.setSelected(false);
				communicatLinearLayout.setSelected(true);
				businessLinearLayout.setSelected(false);
				userLinearLayout.setSelected(false);
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				homeLinearLayout.setSelected(false);
				communicatLinearLayout.setSelected(false);
				businessLinearLayout.setSelected(true);
				userLinearLayout.setSelected(false);
			} catch (Exception e) {
			}
			break;
		case 3:
			try {
				homeLinearLayout.setSelected(false);
				communicatLinearLayout.setSelected(false);
				businessLinearLayout.setSelected(false);
				userLinearLayout.setSelected(true);
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * 极光推送注册
	 */
	private void init(){
		JPushInterface.init(getApplicationContext());
		// The registration ID is read right after init and saved under "jpush_token", even if it
		// is still empty.
		token = JPushInterface.getRegistrationID(this);
		PreferencesUtils.putSharePre(this, "jpush_token", token);
	}
	
	@Override
	protected void onResume() {
		isForeground = true;
		// Runs on every resume, so the badge also refreshes when the user comes back from other
		// screens, such as LoginActivity.
		getMessageNum();
		JPushInterface.onResume(getApplicationContext());
		super.onResume();
	}
	
	/**获取后台消息数量
	 * 
	 */
	private void getMessageNum() {
		// Only logged-in users are queried. Otherwise an existing badge is hidden, and nothing is
		// fetched.
		if (PreferencesUtils.getSharePreBoolean(this, "is_logined")) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// The server identifies the user by the "zjhm" parameter, filled from the stored
			// "login_id".
			hashMap.put("zjhm", PreferencesUtils.getSharePreStr(this, "login_id"));
			hashMap.put("cellphonetype", "android");
			HttpUtil.doPost(HttpUtil.getPath("http://www.housing-fund.example/cmsly/moveApp/getMessageCount.do", hashMap), "getMessageCount", null,
					new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								if (HttpUtil.isSuccess(json)) {
									LogUtil.i(json.toString());
									// "unread" is parsed with Integer.valueOf, so "3" shows 3 on
									// the badge. A missing or non-numeric value throws and lands
									// in the catch below.
									String unread = json.getString("unread");
									
									if (mQBadgeView == null) {
										mQBadgeView = new QBadgeView(MainActivity.this);
										mQBadgeView.bindTarget(view_red).setBadgeNumber(Integer.valueOf(unread))
												.setShowShadow(false).setBadgeGravity(Gravity.START | Gravity.TOP);
									} else {
										mQBadgeView.setBadgeNumber(Integer.valueOf(unread));
									}
								}
							} catch (Exception e) {
								// Any failure while handling the response finishes
								// LoadingActivity, if its static instance exists.
								if (LoadingActivity.getInstance() != null) {
									LoadingActivity.getInstance().finish();
								}
							}
						}

						// Network errors are ignored, and the badge keeps whatever number it last
						// showed.
						@Override
						public void onError(VolleyError error) {
						}
					});
		} else {
			if (mQBadgeView != null) {
				mQBadgeView.hide(false);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(getApplicationContext());
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Unregisters both receivers and stops location updates. This relies on
		// registerReceivers() and initLocation() having run in onCreate.
		unregisterReceiver(receiver);
		unregisterReceiver();
		mLocationClient.stop();
		super.onDestroy();
	}

	/** 
	 * 检查更新
	 */
	private void checkUpdate() {
		if (isUpdating) {
			return;
		}
		isUpdating = true;
		HttpUtil.doGet("http://www.housing-fund.example/cmsly/moveApp/sysClient.do?productCode=android&cellphonetype=android", "URL_CHECK",
				new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {

					@Override
					public void onError(VolleyError error) {
					}

					@Override
					public void onSuccess(JSONObject json) {
						// Cleared as soon as a response arrives, before it is parsed, so a later
						// call to checkUpdate() can run again.
						isUpdating = false;
						LogUtil.i("DownLoad.......", "升级！");
						try {
							if (HttpUtil.isSuccess(json)) {
								// A missing key throws JSONException, which is caught below and
								// clears isUpdating.
								String newVersion = json.getString("clientvErsion");
								String lowVersion = json.getString("lowestVersion");
								// Stores the logo URL in a global static field on every successful
								// check, whether or not an update is offered.
								Constants.logoURL = json.getString("logo");
								String url = json.getString("url");
								// A positive result offers an update: 2 makes it forced and any
								// other positive value optional. Zero or a negative value shows
								// nothing.
								int temp = Utils.compareVersion(newVersion, lowVersion, Utils.getAppVersionName(MainActivity.this));
								if (temp > 0) {
									if (temp == 2) {
										showUpdateDialog(url, true);
									} else {
										showUpdateDialog(url, false);
									}
								}
							}
						} catch (Exception e) {
							isUpdating = false;
						}
					}
				});
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 50 is the request code that onClick uses when it opens LoginActivity for the fourth tab.
		if (requestCode == 50) {
			if (resultCode == RESULT_OK) {
				setTabSelection(3);
				initTab(3);
			}
		}
	}

	/**
	 * download url apk 
	 * @param url
	 */
	private void showUpdateDialog(final String url, boolean isForce) {
		try {
			// Both branches open the URL with the same handler. The forced branch passes isForce
			// as true and no listener for the second button. The optional branch passes a listener
			// that clears isUpdating.
			if (isForce) {
				DialogHelper.confirm(this, getText(R.string.dialog_update_title), getText(R.string.dialog_update_msg), getText(R.string.dialog_update_btnupdate), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW with the URL hands the download to whichever installed app
						// handles that URI. The app itself never downloads the file.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						isUpdating = false;
					}
				}, getText(R.string.dialog_update_btnnext), isForce, null);
			} else {
				DialogHelper.confirm(this, getText(R.string.dialog_update_title), getText(R.string.dialog_update_msg), getText(R.string.dialog_update_btnupdate), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						isUpdating = false;
					}
				}, getText(R.string.dialog_update_btnnext), isForce, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isUpdating = false;
					}
				});
			}
		} catch (Exception e1) {
		}
	}
	
	/**接收注销广播
	 * 
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Performs the same steps as setTabSelection(0), but commits with
			// commitAllowingStateLoss. A broadcast can arrive after onSaveInstanceState, where a
			// plain commit() would throw.
			try {
				// Fragment事务
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
				hideFragments(transaction);

				if (homeFragment == null) {
					homeFragment = new WebViewFragment(getString(R.string.app_name), "http://www.housing-fund.example/cmsly/moveApp/moveAppMainHome.do?cellphonetype=android");
					transaction.add(R.id.content, homeFragment);
				} else {
					// 如果homeFragment不为空，则直接将它显示出来
					transaction.show(homeFragment);
				}

				transaction.commitAllowingStateLoss();
				initTab(0);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	};
	
	/**登录
	 * 
	 */
	private void login() {
		// canLoginOnConnect is false while this method decides, and every path sets it to true
		// again before returning.
		canLoginOnConnect = false;
		if(!PreferencesUtils.getSharePreBoolean(this, "is_logined")){
			//account no login
			canLoginOnConnect = true;
			return;
		}
		String offTime = PreferencesUtils.getOffTime(getApplicationContext());
		// An empty offline time is treated as an expired session: the login flag is cleared and
		// LoginActivity is opened.
		if (TextUtils.isEmpty(offTime)) {
			PreferencesUtils.showMsg(getApplicationContext(), "登录有限时间超过，请重新登录");
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			PreferencesUtils.putSharePre(getApplicationContext(), "is_logined", false);
			startActivity(intent);
			canLoginOnConnect = true;
		} else {
			// The offline window is in seconds, counted from the stored login time. For example,
			// offtime 3600 with a login at T stays valid until T + 3,600,000 ms.
			int offtime = Integer.valueOf(offTime);
			long setLoginTime = PreferencesUtils.getLoginTime(getApplicationContext());
			long curLoginTime = System.currentTimeMillis();
			// A negative offline window never expires, so the app logs in again straight away.
			if (offtime < 0) {
				canLoginOnConnect = true;
				loginWithSavedAccount();
				return;
			}

			// 1000L promotes the product to long. For example, 3,000,000 s times 1000 is
			// 3,000,000,000, which would overflow an int.
			if (curLoginTime > (setLoginTime + offtime * 1000L)) {
				// 登录失效
				PreferencesUtils.showMsg(getApplicationContext(), "登录有限时间超过，请重新登录");
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				PreferencesUtils.putSharePre(getApplicationContext(), "is_logined", false);
				canLoginOnConnect = true;
			} else {
				canLoginOnConnect = true;
				loginWithSavedAccount();
			}
		}
		
		
	}
	
	/**
	 * 用保存的账号重新登录并上传设备token
	 */
	private void loginWithSavedAccount() {
		String personId = PreferencesUtils.getAccountId(this);
		final String password = PreferencesUtils.getAccountPsw(this);
		// Without both a stored ID and a password, no request is sent and the stored login state
		// stays as it is.
		if (TextUtils.isEmpty(personId) || TextUtils.isEmpty(password)) {
			return;
		}
		
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("personId", personId);
		hashMap.put("password", password);
		hashMap.put("phoneimei", DeviceUtils.getUniqueId(this));
		//提交jpush token
		hashMap.put("token", PreferencesUtils.getToken(this));
		hashMap.put("cellphonetype", "android");

		// Sends the credentials, device ID and push token as a GET query string built by
		// HttpUtil.getPath.
		HttpUtil.doGet(HttpUtil.getPath("http://www.housing-fund.example/cmsly/moveApp/login.do", hashMap), "LOGIN", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					// On success, the returned profile fields are stored and "login_time" is reset
					// to now. The offline window in login() is counted from this moment.
					if (HttpUtil.isSuccess(json)) {
						LogUtil.i(json.toString());
						PreferencesUtils.putSharePre(MainActivity.this, "login_name", json.getString("personName"));
						PreferencesUtils.putSharePre(MainActivity.this, "login_id", json.getString("personId"));
						PreferencesUtils.putSharePre(MainActivity.this, "login_psw", password);
						PreferencesUtils.putSharePre(MainActivity.this, "login_offLine_time", json.getString("offLineTime"));
						PreferencesUtils.putSharePre(MainActivity.this, "login_time", System.currentTimeMillis());
						PreferencesUtils.putSharePre(MainActivity.this, "bind_id", json.getString("bindId"));
						PreferencesUtils.putSharePre(MainActivity.this, "is_bind_phone", json.getString("isBindPhone"));
						PreferencesUtils.putSharePre(MainActivity.this, "is_logined", true);
						
						//设置别名
						JPushInterface.setAliasAndTags(getApplicationContext(), json.getString("personId"), null, new TagAliasCallback() {
							
							@Override
							public void gotResult(int code, String alias, Set<String> tags) {
								LogUtil.i("极光推送设置别名成功");
							}
						});
						
					} else {
						// On failure, clears the stored name, password, offline time and binding
						// fields, marks the user logged out, and hides the badge. It then shows
						// the server's message, if there is one.
						String msg = json.getString("msg");
						PreferencesUtils.putSharePre(MainActivity.this, "login_name", "");
						PreferencesUtils.putSharePre(MainActivity.this, "login_psw", "");
						PreferencesUtils.putSharePre(MainActivity.this, "login_offLine_time", "");
						PreferencesUtils.putSharePre(MainActivity.this, "bind_id", "");
						PreferencesUtils.putSharePre(MainActivity.this, "is_bind_phone", "");
						PreferencesUtils.putSharePre(MainActivity.this, "is_logined", false);
						if (mQBadgeView != null) {
							mQBadgeView.hide(false);
						}
						if (msg.length() > 0) {
							new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onError(VolleyError error) {

			}
		});

	}
	
	/**
	 * 接收网络广播
	 */
	public BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-runs login() only when there is an active network that is connected. A null
			// NetworkInfo means there is no network, and it is skipped.
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			if (mNetworkInfo != null) {

				if (mNetworkInfo.isConnected()) {
					if(canLoginOnConnect){
						//login
						login();
					}
				}
			}
		}
	};

	/**反注册广播
	 * 
	 */
	private void unregisterReceiver() {
		unregisterReceiver(connectionChangeReceiver);
	}
	
	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// The listener is registered before the options are set and start() is called, so it
		// receives every fix.
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 返回的定位结果坐标系
		option.setScanSpan(600000);// 每10分钟发起一次定位请求
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时输出gps结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		// Along with the two calls after it, this passes false to these three options before the
		// configuration is applied.
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix updates the fields and is also written to preferences as strings under
			// "longitude" and "latitude", where other screens can read it.
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			PreferencesUtils.putSharePre(getApplicationContext(), "longitude", String.valueOf(longitude));
			PreferencesUtils.putSharePre(getApplicationContext(), "latitude", String.valueOf(latitude));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press never reaches super.onKeyDown, so exit() alone decides what it does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);// 将事件继续传播下去
	}

	/**
	 * 退出方法，两次按返回键间隔不超过2秒时退出
	 */
	public void exit() {
		// A press more than 2000 ms after the last hinted press shows the hint again. For example,
		// a hint at 10,000 followed by a press at 11,500 (a 1,500 ms gap) finishes the activity,
		// while a press at 12,500 (a 2,500 ms gap) shows the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			PreferencesUtils.showMsg(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			// finish() closes this activity, and System.exit(0) then ends the whole process,
			// together with any other activities.
			finish();
			// 退出程序，杀死进程
			System.exit(0);
		}
	}
}
