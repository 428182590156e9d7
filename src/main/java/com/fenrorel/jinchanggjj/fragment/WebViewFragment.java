/*
 * Hosts the app's network home page in a WebView and turns the page's links and alerts into native
 * actions. onCreateView decorates the start url, registers a connectivity receiver and calls
 * initView, which installs two clients. The WebViewClient adds stored account values to same-host
 * links, runs marker-driven actions and opens menu links in a new WebviewActivity. Links marked
 * nextverpsd first store the target in nextUrl, then require a password or fingerprint check;
 * verPassword and the fingerprint listener open nextUrl once it passes. The WebChromeClient drives
 * the loading animation, calls the page's refreshData script and treats alert texts as commands.
 */
package com.fenrorel.jinchanggjj.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.fenrorel.jinchanggjj.Constants;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.ChangePasswordActivity;
import com.fenrorel.jinchanggjj.activity.LoginActivity;
import com.fenrorel.jinchanggjj.activity.PolicyListActivity;
import com.fenrorel.jinchanggjj.activity.ScanActivity;
import com.fenrorel.jinchanggjj.activity.VerifyPhoneNumberActivity;
import com.fenrorel.jinchanggjj.activity.WebviewActivity;
import com.fenrorel.jinchanggjj.utils.StringUtil;
import com.fenrorel.jinchanggjj.utils.HttpUtil;
import com.fenrorel.jinchanggjj.utils.LogUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.VolleyInterface;
import com.fenrorel.jinchanggjj.view.MyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * 联网首页
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class WebViewFragment extends BaseFragment {
    // Title shown in the header bar; set once by the constructor and written to the title view in
    // onCreateView.
    private String titleString;
    // Start address; onCreateView appends the platform parameter, and isSameHost uses its host as
    // the reference for every link.
    private String url = "";
    private WebView webView;
    private ImageView imageView;
    // Link captured just before the nextverpsd checks, so the asynchronous password and
    // fingerprint callbacks know which page to open once verification passes.
    private String nextUrl;
    // Frame animation shown on imageView while a page loads; started in initView and stopped or
    // restarted by onProgressChanged.
    AnimationDrawable loadingAnimation;
    // True when the start url contains eachRefresh; assigned in onCreateView and not read anywhere
    // in this class.
    private boolean isRefresh;

    // Stores only the title and the raw url; the url is decorated later, in onCreateView.
    public WebViewFragment(String titleString, String url) {
        this.titleString = titleString;
        this.url = url;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Header title view; assigned in onCreateView before any text is set on it.
    private TextView titleTextView;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        //设置布局文件
        setContentView(this, R.layout.fragment_webview);
        titleTextView = (TextView) findViewById(R.id.title_text);
        ImageView scan = (ImageView) findViewById(R.id.iv_scan);
        scan.setVisibility(View.VISIBLE);
        // Only the scan icon is registered with this fragment as its listener, so onClick can
        // treat every click as a scan request.
        scan.setOnClickListener(this);
        titleTextView.setText(titleString);
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview);
        //　声明WebSettings子类
        WebSettings webSettings = webView.getSettings();

        // JavaScript must stay enabled, because onResume and onProgressChanged call the page's
        // refreshData function and the page sends commands through alert().
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setJavaScriptEnabled(true);// 设置支持Javascript
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        imageView = (ImageView) findViewById(R.id.img);
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.image_loading);
        imageView.setBackgroundDrawable(loadingAnimation);
        //动态注册广播接收者
        registerReceiver();
        if (url.contains("eachRefresh")) {//每次打开界面刷新数据
            isRefresh = true;
        } else {
            isRefresh = false;
        }
        // Adds the platform flag only once, choosing the separator by whether a query exists:
        // "h/p" becomes "h/p?cellphonetype=android", and "h/p?a=1" becomes
        // "h/p?a=1&cellphonetype=android".
        if (!url.contains("cellphonetype=android")) {
            if (!url.contains("?")) {
                url = url + "?cellphonetype=android";
            } else {
                url = url + "&cellphonetype=android";
            }
        }
        titleTextView.setText(titleString);
        initView();

    }

    // Loads the decorated url, then installs the link and chrome handlers; it runs once per view
    // creation.
    private void initView() {
        webView.loadUrl(url);
        Long mTime = new Date().getTime();//当前时间
        // Saves the load time in milliseconds; onStart compares against this value to decide on
        // the once-a-day reload.
        PreferencesUtils.putSharePre(getActivity(),"time", String.valueOf(mTime));//保存mTime为  上一次时间
        loadingAnimation.start();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links on the start url's host get the stored token, so account values are
                // never added to links to other hosts.
                if (url.contains("token") && isSameHost(url)) {
                    // Strips the bare flag before adding the real value: "p?id=1&token" becomes
                    // "p?id=1", then "p?id=1&token=<stored token>".
                    url = url.replace("&token", "").replace("?token", "?");
                    String token = PreferencesUtils.getToken(getActivity());//获取token值
                    url = url + "&token=" + token;
                }
                // islogin links require a login. A logged-out user is sent to LoginActivity and
                // the link is dropped; for a same-host link, a logged-in user's bindId and id
                // number are added.
                if (url.contains("islogin")) {
                //判断是否已经登录
                    if (!PreferencesUtils.getSharePreBoolean(getActivity(), "is_logined")) {//未登录
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return true;
                    } else if (isSameHost(url)) {
                        String bindId = PreferencesUtils.getBindId(getActivity());//获取bindId值
                        url = url + "&bindId=" + bindId;//拼接URL
                        // Checks for an existing zjhm value so the id number is never added twice.
                        if (!url.contains("&zjhm=")) {//即URL地址里面没有证件号码
                            String loginId = PreferencesUtils.getSharePreStr(getActivity(), "login_id");//获取登录账号即身份证号
                            url = url + "&zjhm=" + loginId;//重新拼接URL
                        }
                    }
                }
                if (url.contains("iszjhm") && isSameHost(url)) {//判断是不是证件号码
                    if (!url.contains("&zjhm=")) {
                        String loginId = PreferencesUtils.getSharePreStr(getActivity(), "login_id");
                        url = url + "&zjhm=" + loginId;
                    }
                }
                if (url.contains("isxingming") && isSameHost(url)) {
                    //判断URL地址里面是不是姓名
                    String userName = null;
                    try {
                        // The stored name is URL-encoded as UTF-8 so that non-ASCII characters
                        // survive as a query value; if encoding fails, the literal "null" is
                        // appended.
                        userName = URLEncoder.encode(PreferencesUtils.getSharePreStr(getActivity(), "login_name"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    url = url + "&xingming=" + userName;//重新拼接URL
                }
                if (url.contains("ispswd") && isSameHost(url)) {//判断URL地址里面是不是密码
                    String psd = PreferencesUtils.getSharePreStr(getActivity(), "login_psw");//获取登录密码
                    url = url + "&password=" + psd;//重新拼接URL
                }
                if (url.contains("autoRefreshData")) {//首页数据自动刷新
                    // Asks the current page to refresh its data with an empty id and does not
                    // navigate away.
                    webView.loadUrl("javascript:refreshData('')");
                    return true;
                }

                // Because the chain below starts with else-if, a link containing ispass skips the
                // policy-list, password-change, exit and share checks. If the phone is already
                // bound, the link falls through to the later steps.
                if (url.contains("ispass")) { //判断是否绑定了手机
                    // Expects is_bind_phone to hold "1" once a phone is bound; any other stored
                    // value opens the phone verification page.
                    if (!PreferencesUtils.getSharePreStr(getActivity(), "is_bind_phone").equals("1")) {//未绑定手机就跳到手机绑定页面
                        Intent intent = new Intent(getActivity(), VerifyPhoneNumberActivity.class);//验证手机号码页面
                        startActivity(intent);
                        return true;
                    }
                } else if (url.contains("getPolicyList.do")) {//（政策列表网址）
                    Intent intent = new Intent(getActivity(), PolicyListActivity.class);
                    String mString = url;
                    // Appending "&" guarantees that a terminator follows even when menutitle is
                    // the last parameter. In "a?menutitle=Tax&b=1&", index is 2, index+10 skips
                    // the 10 characters of "menutitle=", end is 15, and key is "Tax".
                    mString = mString + "&";
                    int index = mString.indexOf("menutitle=");
                    int end = mString.indexOf("&", index);
                    String key = mString.substring(index + 10, end);
                    // When the link has no menutitle=, index is -1 and the fixed default title is
                    // used instead of the extracted key.
                    String title = URLDecoder.decode(index < 0 ? "政策列表" : key);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                } else if (url.contains("modifypassword")) {//用户密码修改
                    //打开修改页面
                    Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                    // Request code 1 is passed, but this branch does not return, so the link
                    // continues to the steps below and is finally loaded in place.
                    startActivityForResult(intent, 1);
                } else if (url.contains("appexit")) {//退出登录
                    showDialog();
                    return true;
                } else if (url.contains("share_1")) {//分享，直接返回
                    // Share links are consumed without any action or navigation.
                    return true;
                } else if (url.contains("share_2")) {//分享，直接返回
                    return true;
                } else if (url.contains("share_3")) {//分享，直接返回
                    return true;
                } else if (url.contains("share_4")) {//分享，直接返回
                    return true;
                } else if (url.contains("share_5")) {//分享，直接返回
                    return true;
                }
                // Every link that reaches this point overwrites nextUrl, including links that need
                // no verification.
                nextUrl = url;
                // Level 1 always asks for the password. The dialog stays in mPasswordDialog so
                // that verPassword's callbacks can dismiss it.
                if (url.contains("nextverpsd=1")) {//表示输入密码验证
                    mPasswordDialog = new MaterialDialog.Builder(getActivity())
                            .title("温馨提示")
                            .content("请输入密码验证")
                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .input("", "", new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    String personId = PreferencesUtils.getAccountId(getActivity());
                                    //验证
                                    verPassword(personId, input.toString(), 1);
                                }
                            }).show();
                    return true;
                } else if (url.contains("nextverpsd=2")) {//指纹验证，不支持指纹时输入密码验证
                    if (supportFingerprint()) {
                        // initKey must run before initCipher, because initCipher reads the
                        // keyStore field that initKey loads.
                        initKey();
                        initCipher(true, 1);//初始化cipher对象
                    } else {
                        mPasswordDialog = new MaterialDialog.Builder(getActivity())
                                .title("温馨提示")
                                .content("请输入密码验证")
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .input("", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        String personId = PreferencesUtils.getAccountId(getActivity());
                                        verPassword(personId, input.toString(), 1);
                                    }
                                }).show();
                    }
                    return true;
                } else if (url.contains("nextverpsd=3")) {//优先指纹验证，不支持指纹时输入密码验证
                    if (supportFingerprint()) {
                        initKey();
                        initCipher(false, 1);//初始化cipher对象
                    } else {
                        mPasswordDialog = new MaterialDialog.Builder(getActivity())
                                .title("温馨提示")
                                .content("请输入密码验证")
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .input("", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        String personId = PreferencesUtils.getAccountId(getActivity());
                                        verPassword(personId, input.toString(), 1);
                                    }
                                }).show();
                    }
                    return true;
                } else if (url.contains("long_lat")) {
                    String longitude = PreferencesUtils.getSharePreStr(getActivity(), "longitude");
                    String latitude = PreferencesUtils.getSharePreStr(getActivity(), "latitude");
                    if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                        url = url.replace("long_lat", "longitude=" + longitude + "&latitude=" + latitude);
                    }
                }
                // Any remaining link with menutitle opens in a new WebviewActivity titled with the
                // decoded menutitle value, instead of replacing this page. The title extraction
                // works as in the policy-list branch.
                if (url.contains("menutitle")) {//URL里有参数
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("url", url);
                    String mString = url;
                    mString = mString + "&";
                    int index = mString.indexOf("menutitle=");
                    int end = mString.indexOf("&", index);
                    String key = mString.substring(index + 10, end);
                    String title = URLDecoder.decode(key);
                    LogUtil.i(title);
                    String rightBtn = "";
                    if (url.contains("nextrightbtn=")) {
                        // The right-button label is read from the link's query parameters under
                        // the key nextrightbtn; it stays empty when the key is absent.
                        rightBtn = StringUtil.URLRequest(url).get("nextrightbtn");
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("nextrightbtn", rightBtn);
                    startActivity(intent);
                    return true;
                }
                // returnBack=1 goes back one history entry and returnBack=2 goes back two. Any
                // other value is consumed without navigating.
                if (url.contains("returnBack=")) {//是不是返回页面，
                    if (url.contains("returnBack=1")) {//返回一页
                        webView.goBack();
                    } else if (url.contains("returnBack=2")) {//返回2页
                        webView.goBackOrForward(-2);
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page has finished, so the spinner is hidden and refreshData receives
                // the logged-in account id, or an empty string when the user is logged out.
                if (newProgress == 100) {
                    //页面加载完成
                    imageView.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    if (PreferencesUtils.getSharePreBoolean(getActivity(), "is_logined")) {//如果已登录，刷新首页数据
                        String personId = PreferencesUtils.getAccountId(getActivity());
                        webView.loadUrl("javascript:refreshData('" + personId + "')");
                    } else {
                        webView.loadUrl("javascript:refreshData('')");
                    }
                } else {
                    // Any progress below 100 shows the spinner again if it was hidden, so a later
                    // navigation gets a loading indicator too.
                    if (imageView.getVisibility() == View.GONE) {
                        imageView.setVisibility(View.VISIBLE);
                        if (!loadingAnimation.isRunning()) {
                            loadingAnimation.start();
                        }
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("jjy", "onJsAlert:" + message);
                if (message.equals("show_daldialog")) {//显示
                    mProgressDialog.show();
                } else if (message.equals("hide_daldialog")) {//隐藏
                    mProgressDialog.dismiss();
                } else if (message.contains("alert_")) {//alert
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage(message.replaceAll("alert_", ""))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                // Confirming releases the page's blocked alert() call, and returning true stops
                // the WebView from showing its own dialog.
                result.confirm();
                return true;
            }
        });
    }

    private boolean isSameHost(String target) {
        String host = Uri.parse(target).getHost();
        String baseHost = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    // On confirmation, clears the login flag, the saved password and the bind id, then broadcasts
    // QUIT_APP_BROADCAST. The effect of that broadcast is left to its receivers.
    private void showDialog() {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setMessage("确认退出登录？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesUtils.putSharePre(getActivity(), "is_logined", false);
                        PreferencesUtils.putSharePre(getActivity(), "login_psw", "");
                        PreferencesUtils.putSharePre(getActivity(), "bind_id", "");
                        Intent intent = new Intent(Constants.QUIT_APP_BROADCAST);
                        getActivity().sendBroadcast(intent);
                        dialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PreferencesUtils.getSharePreBoolean(getActivity(), "is_logined")) {
            String personId = PreferencesUtils.getAccountId(getActivity());
            webView.loadUrl("javascript:refreshData('" + personId + "')");
        } else {
            webView.loadUrl("javascript:refreshData('')");
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    //在onStart()中判断并刷新
    @Override
    public void onStart() {
        super.onStart();

        // Reloads at most once a day: a difference above 86,400,000 ms (24*3600*1000) triggers a
        // reload and resets the stored time. Expects "time" to hold the numeric value that
        // initView saves.
        Long mTime = new Date().getTime(); //当前时间
        Long lastUpdate = Long.valueOf(PreferencesUtils.getSharePreStr(getActivity(),"time"));//上一次时间
        if (mTime - lastUpdate > 24 * 3600 * 1000) {//如果当前时间和上一次时间差大于一天
            webView.reload();
            PreferencesUtils.putSharePre(getActivity(),"time", String.valueOf(mTime));//保存mTime为  上一次时间
        }
    }

    //广播用于监听网络
    public BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获得网络连接服务
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                webView.reload();
            }
        }
    };

    /**
     * 动态注册广播
     */
    private void registerReceiver() {
        //设置广播接收的类型
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);//为广播注册
        //注册
        getActivity().registerReceiver(connectionChangeReceiver, intentFilter);
    }

    //注销广播
    private void unregisterReceiver() {
        // Must match the registerReceiver call in onCreateView, using the same activity and
        // receiver instance.
        getActivity().unregisterReceiver(connectionChangeReceiver);
    }

    @Override
    public void onClick(View view) {
        //点击打开扫描界面
        startActivity(new Intent(getActivity(), ScanActivity.class));
    }

    /**
     * 验证手机是否支持指纹
     */
    public boolean supportFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(getActivity(), "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            KeyguardManager keyguardManager = getActivity().getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {//如果手机不支持指纹
                Toast.makeText(getActivity(), "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!keyguardManager.isKeyguardSecure()) {//是否开启锁屏
                Toast.makeText(getActivity(), "您还未设置锁屏，请先设置锁屏并添加一个指纹", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(getActivity(), "您至少需要在系统设置中添加一个指纹", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
    // Android key store loaded by initKey and read by initCipher; it stays null until fingerprint
    // verification first runs.
    KeyStore keyStore;

    /**
     * 初始化指纹加密key
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder("default_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置cipher对象
     *
     * @param onlyFinger 设置是否只用指纹验证
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher(boolean onlyFinger, int type) {
        try {
            SecretKey key = (SecretKey) keyStore.getKey("default_key", null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher, onlyFinger, type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private FingerprintDialogFragment fingerprintDialogFragment;

    /**
     * 显示指纹对话框
     */
    private void showFingerPrintDialog(Cipher cipher, boolean onlyFinger, int type) {
        // Each call creates a new dialog fragment and stores it in the field, so onAuthenticated
        // dismisses the latest one.
        fingerprintDialogFragment = new FingerprintDialogFragment();
        fingerprintDialogFragment.setCipher(cipher);
        fingerprintDialogFragment.setType(type);
        fingerprintDialogFragment.show(getChildFragmentManager(), "fingerprint");
        fingerprintDialogFragment.isOnlyFinger(onlyFinger);
        fingerprintDialogFragment.setOnSelectItemListener(new FingerprintDialogFragment.OnClickItemListener() {

            @Override
            public void onAuthenPassword(final int type) {
                mPasswordDialog = new MaterialDialog.Builder(getActivity())
                        .title("温馨提示")
                        .content("请输入您的登录密码")
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        .input("", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                String personId = PreferencesUtils.getAccountId(getActivity());
                                verPassword(personId, input.toString(), type);
                            }
                        }).show();
            }

            @Override
            public void onAuthenticated(int type) {
                fingerprintDialogFragment.dismiss();
                if (nextUrl.contains("menutitle")) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("url", nextUrl);
                    String mString = nextUrl;
                    mString = mString + "&";
                    int index = mString.indexOf("menutitle=");
                    int end = mString.indexOf("&", index);
                    String key = mString.substring(index + 10, end);
                    String title = URLDecoder.decode(key);
                    LogUtil.i(title);
                    String rightBtn = "";
                    if (nextUrl.contains("nextrightbtn=")) {
                        rightBtn = StringUtil.URLRequest(nextUrl).get("nextrightbtn");
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("nextrightbtn", rightBtn);
                    startActivity(intent);
                }
            }
        });
    }

    // Most recent password prompt, shared by all verification paths; verPassword's callbacks
    // dismiss it.
    private MaterialDialog mPasswordDialog;

    /**
     * 验证密码是否正确
     */
    private void verPassword(String personId, String psw, int type) {
        if (TextUtils.isEmpty(psw)) {
            Toast.makeText(getActivity(), "请输入您的登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("personId", personId);
        map.put("password", psw);
        map.put("cellphonetype", "android");
        HttpUtil.doGet(HttpUtil.getPath("http://www.fund-portal.example/cmsly/moveApp/verPassword.do", map), "verPassword",
                new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {

                            if (HttpUtil.isSuccess(response)) {
                                mPasswordDialog.dismiss();
                                if (nextUrl.contains("menutitle")) {
                                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                                    intent.putExtra("url", nextUrl);
                                    String mString = nextUrl;
                                    mString = mString + "&";
                                    int index = mString.indexOf("menutitle=");
                                    int end = mString.indexOf("&", index);
                                    String key = mString.substring(index + 10, end);
                                    String title = URLDecoder.decode(key);
                                    LogUtil.i(title);
                                    String rightBtn = "";
                                    if (nextUrl.contains("nextrightbtn=")) {
                                        rightBtn = StringUtil.URLRequest(nextUrl).get("nextrightbtn");
                                    }
                                    intent.putExtra("title", title);
                                    intent.putExtra("nextrightbtn", rightBtn);
                                    startActivity(intent);
                                }
                            } else {
                                String msg = response.getString("msg");
                                if (msg.length() > 0) {
                                    PreferencesUtils.showMsg(getActivity(), msg);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network error closes the prompt with no message, so the user has to
                        // follow the link again to retry.
                        mPasswordDialog.dismiss();
                    }
                });
    }
}
