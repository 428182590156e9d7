/*
 * Hosts a server-driven web page in a WebView and turns marker substrings in the page's navigation
 * URLs into native actions. initView reads the intent extras and normalises the start URL.
 * initLoad loads it and installs a WebViewClient whose shouldOverrideUrlLoading acts as the
 * central dispatcher: it appends stored login data to same-host URLs, opens password or
 * fingerprint checks, starts child screens, starts sharing, dials numbers or picks photos. Screens
 * close in chains by returning a 'backNo' extra in their RESULT_OK intents, which onActivityResult
 * counts down. Password and photo results go to the server through HttpUtil and are reported back
 * to the page by calling its JavaScript functions or by reloading.
 */
package com.fenrorel.jinchanggjj.activity;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.fenrorel.jinchanggjj.Constants;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.fragment.FingerprintDialogFragment;
import com.fenrorel.jinchanggjj.utils.BitmapUtil;
import com.fenrorel.jinchanggjj.utils.HttpUtil;
import com.fenrorel.jinchanggjj.utils.LogUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.StringUtil;
import com.fenrorel.jinchanggjj.utils.VolleyInterface;
import com.fenrorel.jinchanggjj.view.MyDialog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Weibo request/response and WeChat event handler interfaces so both share SDKs can
 * call back into this activity when onNewIntent hands them a returning intent.
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Request, IWeiboHandler.Response, IWXAPIEventHandler {

    private WebView webView;
    private ImageView imageView;
    /**
     * Frame animation shown in imageView while a page loads; onProgressChanged starts and stops
     * it.
     */
    AnimationDrawable loadingAnimation;
    private TextView titleTextView;
    private ProgressDialog mProgressDialog;
    /**
     * titleString comes from the 'title' extra; shareTitle is set from the app name resource in
     * onCreate and is the title of every share message.
     */
    private String titleString, shareTitle;
    /**
     * Start URL after initView has normalised it. isSameHost compares every intercepted URL
     * against this URL's host, so it must be set before any navigation is intercepted.
     */
    private String url = "";
    /**
     * isRefresh (the start URL contains 'eachRefresh', or an upload reply asks for it) makes child
     * screens start with request code 50 so this page reloads when they return OK. isrefreshdata
     * makes onActivityResult call the page's refreshData function.
     */
    private boolean isrefreshdata, isRefresh;
    private boolean isScan;
    /**
     * Number of screens to close, counting this one, written into this activity's own intent as
     * the 'backNo' extra before it is returned as the result.
     */
    private int backNo;
    /**
     * backNo read from a child's result; a value above 1 makes this screen pass backNo minus one
     * upward and finish as well.
     */
    private int getbackNo;

    private ProgressBar progressBar;
    private String photoUrl;
    /**
     * Request codes for the camera and gallery results; they must stay distinct from the codes 1,
     * 49 and 50 that child screens use in this class.
     */
    private static final int TAKE_PHOTO = 33;
    private static final int SELECT_PHOTO = 34;
    /**
     * File URI the camera writes into. takePhoto sets it and the TAKE_PHOTO branch of
     * onActivityResult reads it back.
     */
    private Uri imageUri;

    /**
     * Most recently shown password prompt. verPassword's callbacks dismiss whatever this holds, so
     * every path that can reach verPassword assigns it first.
     */
    private MaterialDialog mPasswordDialog;

    /**
     * Body text shared by every share channel: WeChat, QQ, Qzone and Weibo.
     */
    private String shareMsg = "住房公积金 圆您住房梦";
    /**
     * One listener serves both shareToQQ and shareToQzone. It toasts the SDK's completion object
     * or error message and ignores cancellation.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(getApplicationContext(), o.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(getApplicationContext(), uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    };
    /**
     * Created in initData; used by shareToQQ and shareToQzone.
     */
    Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);
        shareTitle = getString(R.string.app_name1);
        // initView must run before initLoad because it fills url and webView. initData creates the
        // share API objects that onNewIntent and the share methods use later.
        initView();
        initData();
        // The connectivity receiver reloads webView, so it is registered after initView has found
        // the view. onDestroy unregisters it.
        registerReceiver();
        initLoad();
    }

    private void initData() {
        //微博分享初始化
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constants.WEIBO_APP_KEY);
        mWeiboShareAPI.isWeiboAppInstalled();
        // QQ SDK instance bound to this activity and the configured app id.
        mTencent = Tencent.createInstance(Constants.QQ_APP_ID, this);
    }

    /**
     * Binds the views and reads the intent extras. It rewrites url into the form initLoad loads
     * and enables the WebView features the page relies on.
     */
    private void initView() {
        titleTextView = (TextView) findViewById(R.id.title_text);
        TextView rightText = (TextView) findViewById(R.id.register_text);
        webView = (WebView) findViewById(R.id.webview);
        imageView = (ImageView) findViewById(R.id.img);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("加载中...");
        findViewById(R.id.back_btn).setOnClickListener(this);
        rightText.setOnClickListener(this);
        // The NO_BACK extra only hides the on-screen back button. The system back key still goes
        // through onBackPressed.
        if (getIntent().getBooleanExtra(NO_BACK, false)) {
            findViewById(R.id.back_btn).setVisibility(View.GONE);
        }
        isScan = getIntent().getBooleanExtra("isScan", false);
        titleString = getIntent().getStringExtra("title");
        String rightTitle = null;
        // The right-button label arrives URL-encoded and is decoded only when it is non-empty, so
        // a missing extra leaves rightTitle null and the button stays hidden. For example, 'a%20b'
        // becomes 'a b'.
        try {
            rightTitle = getIntent().getStringExtra("nextrightbtn");
            if (!TextUtils.isEmpty(rightTitle)) {
                rightTitle = URLDecoder.decode(getIntent().getStringExtra("nextrightbtn"), "UTF-8");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Nothing checks this extra for null, so callers must always supply 'url': the contains()
        // calls below dereference it.
        url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(rightTitle)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(rightTitle);
        }

        // Both flags are read before the platform parameter is appended, so they reflect only what
        // the caller passed.
        isRefresh = url.contains("eachRefresh");
        isrefreshdata = url.contains("isrefreshdata");
        if (!url.contains("cellphonetype=android")) {
            if (!url.contains("?")) {
                url = url + "?" + "cellphonetype=android";
            } else {
                url = url + "&" + "cellphonetype=android";
            }
        }

        // A child started by the menutitle branch receives a URL containing 'menutitle=X'.
        // Renaming it to 'title=X' keeps the page's parameter and stops the start URL from still
        // carrying the menutitle marker.
        if (url.contains("menutitle")) {
            url = url.replaceAll("menutitle", "title");
        }

        titleTextView.setText(titleString);
        // JavaScript must be on because this class drives the page through
        // loadUrl("javascript:...") calls and onJsAlert commands. DOM storage and file access are
        // enabled for the page's own scripts.
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    private void initLoad() {
        // The cast assumes the image_loading resource is an animation list.
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.image_loading);
        imageView.setBackgroundDrawable(loadingAnimation);
        // A URL passed to loadUrl from code does not go through shouldOverrideUrlLoading, so the
        // start URL loads as normalised. Only the navigations the page starts later are rewritten.
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never navigates by itself. Each branch either
            // handles the URL natively or, at the end, loads the rewritten overUrl through
            // view.loadUrl. Checks run in a fixed order and several only rewrite overUrl and fall
            // through, so later branches see the parameters earlier ones appended.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String overUrl) {
                LogUtil.i("overUrl" + overUrl);
                if (overUrl.contains("token") && isSameHost(overUrl)) {
                    overUrl = overUrl.replace("&token", "").replace("?token", "?") + "&token=" + PreferencesUtils.getToken(WebviewActivity.this);
                }
                // When the user is not logged in, the login screen opens and this URL is dropped.
                // When the user is logged in and the URL is same-host, bindId is appended, plus
                // zjhm from the stored login_id unless some zjhm text is already present. Other
                // hosts pass through unchanged.
                if (overUrl.contains("islogin")) {
                    if (!PreferencesUtils.getSharePreBoolean(WebviewActivity.this, "is_logined"))//未登录
                    {
                        Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return true;
                    } else if (isSameHost(overUrl)) {
                        overUrl = overUrl + "&bindId=" + PreferencesUtils.getBindId(WebviewActivity.this);
                        if (!overUrl.contains("zjhm")) {
                            overUrl = overUrl + "&" + "zjhm=" + PreferencesUtils.getSharePreStr(WebviewActivity.this, "login_id");
                        }
                    }
                }
                // Appends zjhm only when the exact text '&zjhm=' is absent, so a zjhm written
                // right after '?' still gets a second one.
                if (overUrl.contains("iszjhm") && isSameHost(overUrl)) {
                    if (!overUrl.contains("&zjhm=")) {
                        overUrl = overUrl + "&" + "zjhm=" + PreferencesUtils.getSharePreStr(WebviewActivity.this, "login_id");
                    }
                }

                // The stored name is UTF-8 URL-encoded. If encoding throws, xingming stays null
                // and the text 'xingming=null' is appended.
                if (overUrl.contains("isxingming") && isSameHost(overUrl)) {

                    String xingming = null;
                    try {
                        xingming = URLEncoder.encode(PreferencesUtils.getSharePreStr(WebviewActivity.this, "login_name"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    overUrl = overUrl + "&" + "xingming=" + xingming;
                }

                // The stored login password is appended as stored, without URL encoding, and only
                // to same-host URLs.
                if (overUrl.contains("ispswd") && isSameHost(overUrl)) {
                    overUrl = overUrl + "&" + "password=" + PreferencesUtils.getSharePreStr(WebviewActivity.this, "login_psw");
                }

                // nextverpsd=1 always prompts for the password. Values 2 and 3 use the fingerprint
                // dialog when supportFingerprint passes (2 with fingerprint only, 3 also offering
                // a password option) and otherwise fall back to the same password prompt. All use
                // verification type 1, whose success reloads the page; any other nextverpsd value
                // falls through.
                if (overUrl.contains("nextverpsd")) {
                    if (overUrl.contains("nextverpsd=1")) {//密码验证
                        mPasswordDialog = new MaterialDialog.Builder(WebviewActivity.this)
                                .title("温馨提示")
                                .content("请输入您的登录密码")
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .input("", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        String personId = PreferencesUtils.getAccountId(WebviewActivity.this);
                                        // Type 1: a successful check reloads the page instead of
                                        // calling the page's success function.
                                        verPassword(personId, input.toString(), 1);
                                    }
                                }).show();
                        return true;
                    } else if (overUrl.contains("nextverpsd=2")) {//指纹验证
                        if (supportFingerprint()) {
                            // initKey regenerates the keystore key before initCipher reads it back
                            // by alias. Both need API 23, which supportFingerprint has just
                            // confirmed.
                            initKey();
                            initCipher(true, 1);

                        } else {
                            mPasswordDialog = new MaterialDialog.Builder(WebviewActivity.this)
                                    .title("温馨提示")
                                    .content("请输入您的登录密码")
                                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                    .input("", "", new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            String personId = PreferencesUtils.getAccountId(WebviewActivity.this);
                                            verPassword(personId, input.toString(), 1);
                                        }
                                    }).show();
                        }
                        return true;
                    } else if (overUrl.contains("nextverpsd=3")) {//3-全   ；密码和指纹
                        if (supportFingerprint()) {
                            initKey();
                            initCipher(false, 1);

                        } else {
                            mPasswordDialog = new MaterialDialog.Builder(WebviewActivity.this)
                                    .title("温馨提示")
                                    .content("请输入您的登录密码")
                                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                    .input("", "", new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            String personId = PreferencesUtils.getAccountId(WebviewActivity.this);
                                            verPassword(personId, input.toString(), 1);
                                        }
                                    }).show();
                        }
                        return true;
                    }
                }
                // Same scheme as nextverpsd, but with verification type 2, so success calls the
                // page's passwordVerificationSuccess() instead of reloading. Every comverpsd URL
                // returns true, including unknown values, so such URLs are never loaded.
                if (overUrl.contains("comverpsd=")) {
                    if (overUrl.contains("comverpsd=1")) {
                        mPasswordDialog = new MaterialDialog.Builder(WebviewActivity.this)
                                .title("温馨提示")
                                .content("请输入您的登录密码")
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .input("", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        String personId = PreferencesUtils.getAccountId(WebviewActivity.this);
                                        verPassword(personId, input.toString(), 2);
                                    }
                                }).show();
                    } else if (overUrl.contains("comverpsd=2")) {
                        if (supportFingerprint()) {
                            initKey();
                            initCipher(true, 2);
                        } else {
                            mPasswordDialog = new MaterialDialog.Builder(WebviewActivity.this)
                                    .title("温馨提示")
                                    .content("请输入您的登录密码")
                                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                    .input("", "", new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            String personId = PreferencesUtils.getAccountId(WebviewActivity.this);
                                            verPassword(personId, input.toString(), 2);
                                        }
                                    }).show();
                        }
                    } else if (overUrl.contains("comverpsd=3")) {
                        if (supportFingerprint()) {
                            initKey();
                            initCipher(false, 2);
                        } else {
                            mPasswordDialog = new MaterialDialog.Builder(WebviewActivity.this)
                                    .title("温馨提示")
                                    .content("请输入您的登录密码")
                                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                    .input("", "", new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            String personId = PreferencesUtils.getAccountId(WebviewActivity.this);
                                            verPassword(personId, input.toString(), 2);
                                        }
                                    }).show();
                        }
                    }
                    return true;
                }

                // Recomputed from the start URL on every intercepted navigation, so the
                // refreshData call in onActivityResult follows the start URL, not the URL just
                // intercepted.
                if (WebviewActivity.this.url.contains("isrefreshdata")) {
                    isrefreshdata = true;
                } else {
                    isrefreshdata = false;
                }


                // returnBack=1 finishes with a bare RESULT_OK. Values 2 to 4 put backNo in this
                // activity's own intent and return it, so the caller's onActivityResult keeps
                // closing screens. finish() does not end this method, so the checks below still
                // run on the same URL.
                if (overUrl.contains("returnBack=")) {
                    //返回上一级
                    LogUtil.i("拦截" + overUrl);
                    if (overUrl.contains("returnBack=1")) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (overUrl.contains("returnBack=2")) {
                        backNo = 2;
                        getIntent().putExtra("backNo", backNo);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else if (overUrl.contains("returnBack=3")) {
                        backNo = 3;
                        getIntent().putExtra("backNo", backNo);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else if (overUrl.contains("returnBack=4")) {
                        backNo = 4;
                        getIntent().putExtra("backNo", backNo);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
                // Opens phone verification only when is_bind_phone is not "1". Because this heads
                // an if/else-if chain, a URL containing 'ispass' never reaches the policy,
                // password-change, logout or share branches; when the phone is bound it falls
                // through to the checks after the chain.
                if (overUrl.contains("ispass")) {
                    if (!PreferencesUtils.getSharePreStr(getApplicationContext(), "is_bind_phone").equals("1")) {
                        Intent intent = new Intent(getApplicationContext(), VerifyPhoneNumberActivity.class);
                        if (isRefresh) {
                            startActivityForResult(intent, 50);
                        } else {
                            startActivity(intent);
                        }
                        return true;
                    }
                } else if (overUrl.contains("getPolicyList.do")) {
                    Intent intent = new Intent(getApplicationContext(), PolicyListActivity.class);
                    String policyUrl = overUrl + "&";
                    // Appending '&' guarantees the title has an end marker. Example:
                    // '...?menutitle=Abc' becomes '...?menutitle=Abc&'; titleindex+10 skips the 10
                    // characters of 'menutitle=' and the substring up to '&' is 'Abc'. A URL
                    // without menutitle= gets the default list title.
                    int titleindex = policyUrl.indexOf("menutitle=");
                    String title = titleindex == -1 ? "政策列表"
                            : URLDecoder.decode(policyUrl.substring(titleindex + 10, policyUrl.indexOf("&", titleindex)));
                    intent.putExtra("title", title);
                    intent.putExtra("url", overUrl);
                    if (isRefresh) {
                        startActivityForResult(intent, 50);
                    } else {
                        startActivity(intent);
                    }
                    return true;

                } else if (overUrl.contains("modifypassword")) {
                    //修改密码
                    Intent intent = new Intent(WebviewActivity.this, ChangePasswordActivity.class);
                    // Request 50 makes this page reload on an OK return; request 1 only takes part
                    // in the shared backNo and refreshData handling.
                    if (isRefresh) {
                        startActivityForResult(intent, 50);
                    } else {
                        startActivityForResult(intent, 1);
                    }
                    return true;
                } else if (overUrl.contains("appexit")) {
                    //退出登录
                    showDialog();
                    return true;
                } else if (overUrl.contains("share_1")) {
                    //微信
                    sharedToWeixin(SendMessageToWX.Req.WXSceneSession, "分享到微信好友");
                    return true;
                } else if (overUrl.contains("share_2")) {
                    //微信朋友圈
                    sharedToWeixin(SendMessageToWX.Req.WXSceneTimeline, "分享到朋友圈");
                    return true;
                } else if (overUrl.contains("share_3")) {
                    sharedToWeiBo("分享到微博");
                    return true;
                } else if (overUrl.contains("share_4")) {
                    //QQ空间
                    shareToQzone("分享到qq空间");
                    return true;
                } else if (overUrl.contains("share_5")) {
                    //给qq好友
                    shareToQQ("分享给qq好友");
                    return true;
                }
                // The page reports a changed password through this URL. Its password parameter
                // replaces the stored login_psw and the URL itself is not loaded.
                if (overUrl.contains("operate=modefypwd")) {
                    Map<String, String> map = StringUtil.URLRequest(overUrl);
                    String psw = map.get("password");
                    PreferencesUtils.putSharePre(WebviewActivity.this, "login_psw", psw);
                    return true;
                }
                if (overUrl.contains("tel:")) {
                    overUrl = overUrl + "&";
                    // Appending '&' gives the number an end marker, and dashes are removed.
                    // Example: 'tel:12-34' becomes 'tel:12-34&' and the dialled number is '1234'.
                    // ACTION_CALL places the call directly rather than opening the dialer.
                    int indexofTel = overUrl.indexOf("tel:");
                    String mobile = overUrl.substring(indexofTel + 4, overUrl.indexOf("&", indexofTel)).replace("-", "");
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                    startActivity(intent);
                    return true;
                }
                //跳转拍照上传界面
                if (overUrl.contains("takePhoto.do")) {
                    // Kept for upLoadImage, which posts to this URL's path and copies its query
                    // pairs into the upload body.
                    photoUrl = overUrl;
                    showPhotoDialog();
                    return true;
                }

                // Shows a two-button dialog whose text comes from the URL-decoded checkalertbox,
                // leftbtn and rightbtn parameters. Each button calls the page function named by
                // leftonclick or rightonclick with no arguments, e.g. leftonclick=doA runs
                // 'javascript:doA()'. The positive button is the left one.
                if (overUrl.contains("checkalertbox=")) {
                    final Map<String, String> param = StringUtil.URLRequest(overUrl);
                    new AlertDialog.Builder(WebviewActivity.this)
                            .setTitle("温馨提示")
                            .setMessage(URLDecoder.decode(param.get("checkalertbox")))
                            .setPositiveButton(URLDecoder.decode(param.get("leftbtn")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String onclick = param.get("leftonclick");
                                    webView.loadUrl("javascript:" + onclick + "()");
                                }
                            })
                            .setNegativeButton(URLDecoder.decode(param.get("rightbtn")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String onclick = param.get("rightonclick");
                                    webView.loadUrl("javascript:" + onclick + "()");
                                }
                            })
                            .show();
                    return true;
                }

                // Replaces the marker only when both coordinates are stored. Example with stored
                // 1.5 and 2.5: '?long_lat&x=1' becomes '?longitude=1.5&latitude=2.5&x=1'.
                // Otherwise the marker stays and the URL is still loaded below.
                if (overUrl.contains("long_lat")) {
                    //代替经纬度
                    String lng = PreferencesUtils.getSharePreStr(WebviewActivity.this, "longitude");
                    String lat = PreferencesUtils.getSharePreStr(WebviewActivity.this, "latitude");
                    LogUtil.i("url" + lng + lat);
                    if (!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat)) {
                        overUrl = overUrl.replace("long_lat", "longitude=" + lng + "&latitude=" + lat);
                    }
                }

                // Opens the URL in a new WebviewActivity instead of loading it here. The title is
                // the URL-decoded text between 'menutitle=' and the next '&'. nextrightbtn is
                // passed still encoded, because the child's initView decodes it.
                if (overUrl.contains("menutitle")) {
                    LogUtil.i("拦截" + overUrl);
                    Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
                    intent.putExtra("url", overUrl);
                    String titleUrl = overUrl + "&";
                    int titleindex = titleUrl.indexOf("menutitle=");
                    String title = titleUrl.substring(titleindex + 10, titleUrl.indexOf("&", titleindex));
                    String rightbtn = "";
                    if (overUrl.contains("nextrightbtn=")) {
                        Map<String, String> map = StringUtil.URLRequest(overUrl);
                        rightbtn = map.get("nextrightbtn");
                    }
                    intent.putExtra("title", URLDecoder.decode(title));
                    intent.putExtra("nextrightbtn", rightbtn);
                    // The child gets request 50 and a 'refresh' extra when this page reloads on
                    // return, and request 49 otherwise. Both still take part in the backNo chain.
                    if (isRefresh) {
                        intent.putExtra("refresh", true);
                        startActivityForResult(intent, 50);
                    } else {
                        startActivityForResult(intent, 49);
                    }
                    return true;
                }
                // No branch claimed the URL, so it loads in place with any parameters appended
                // above.
                view.loadUrl(overUrl);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the spinner. A new load brings it back only when it had been
                // hidden, so repeated progress events do not restart the animation.
                if (newProgress == 100) {
                    imageView.setVisibility(View.GONE);
                    loadingAnimation.stop();
                } else {
                    if (imageView.getVisibility() == View.GONE) {
                        imageView.setVisibility(View.VISIBLE);
                        if (!loadingAnimation.isRunning()) {
                            loadingAnimation.start();
                        }
                    }

                }
                super.onProgressChanged(view, newProgress);
            }

            // The page uses alert() as a command channel. 'show_daldialog' and 'hide_daldialog'
            // toggle the progress dialog, a 'returnBack' message closes screens after
            // confirmation, an 'alert_' message becomes a dialog without that prefix, and anything
            // else becomes a toast.
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                Log.d("jjy", "onJsAlert:" + message);
                if (message.equals("show_daldialog")) {
                    mProgressDialog.show();
                } else if (message.equals("hide_daldialog")) {
                    mProgressDialog.dismiss();
                } else if (message.contains("returnBack")) {
                    // The message must have at least three '_'-separated parts. Example:
                    // 'returnBack_3_Done' shows 'Done' and, on OK, returns backNo 3 so two more
                    // screens close above this one.
                    final String[] messages = message.split("_");
                    new AlertDialog.Builder(WebviewActivity.this).setTitle("提示").setMessage(messages[2]).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backNo = Integer.valueOf(messages[1]);
                            getIntent().putExtra("backNo", backNo);
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    }).show();
                } else if (message.contains("alert_")) {
                    new AlertDialog.Builder(WebviewActivity.this).setTitle("提示").setMessage(message.replaceAll("alert_", "")).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    Toast.makeText(WebviewActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                // Confirming releases the page script waiting on alert(), and returning true
                // suppresses the WebView's own alert dialog.
                result.confirm();
                return true;
            }
        });
    }

    /**
     * Compares hosts case-insensitively against the start URL. A target with no host, such as a
     * tel: URI, never matches, and those URLs get no stored credentials appended.
     */
    private boolean isSameHost(String target) {
        String host = Uri.parse(target).getHost();
        String baseHost = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    /**
     * On confirmation, clears the stored login flag, password and bind id, closes this screen and
     * sends Constants.QUIT_APP_BROADCAST to any receivers registered for it. Any exception while
     * building the dialog is swallowed, so the dialog may simply not appear.
     */
    private void showDialog() {
        try {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setMessage("确认退出登录？");
            builder.setTitle("提示");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PreferencesUtils.putSharePre(getApplicationContext(), "is_logined", false);
                    PreferencesUtils.putSharePre(getApplicationContext(), "login_psw", "");
                    PreferencesUtils.putSharePre(getApplicationContext(), "bind_id", "");
                    dialog.dismiss();
                    finish();
                    Intent mIntent = new Intent(Constants.QUIT_APP_BROADCAST);
                    sendBroadcast(mIntent);
                }
            });
            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {

        }
    }

    /**
     * The back button returns RESULT_OK without data, so the parent skips the backNo chain and
     * only reloads or refreshes. The right text button calls the page's rightBtnOnClick()
     * function.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.register_text:
                webView.loadUrl("javascript:rightBtnOnClick()");
                break;
        }

    }

    /**
     * The result is set before super finishes the activity, so a parent that started this screen
     * with request 50 reloads.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();

    }

    /*****************************************微信************************************************************************/
    protected void onNewIntent(Intent intent) {
        // Share apps return here through a new intent. Both the Weibo and the WeChat handlers
        // receive it and report back through onResponse or onResp on this activity.
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this); // 当前应用唤起微博分享后，返回当前应用
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(intent, this);
    }


    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * Sends a webpage message with the shared title, text and launcher thumbnail to the chat or
     * timeline scene the caller chooses. The current time serves as the transaction id. Any
     * exception is swallowed, so a failed share gives no feedback.
     */
    private void sharedToWeixin(int scene, String flag) {
        try {

            final WXTextObject textObj = new WXTextObject();
            textObj.text = shareMsg;

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.provident-fund.example/cmsly/moveApp/afterShare.do";

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = shareMsg;
            msg.title = shareTitle;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.launcher);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            api.sendReq(req);

        } catch (Exception e) {
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Maps WeChat's result code to a string resource: success, cancel, auth denied, and
        // everything else as unknown. The resource is then toasted.
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
    /*****************************************微信************************************************************************/

    /*****************************************qq************************************************************************/
    private void shareToQQ(String flag) {
        // Shares the same page to a QQ friend. req_type 1 is the SDK's default share type, and the
        // logo URL is the image; qqShareListener reports the outcome.
        try {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareMsg);
            params.putString("targetUrl", "http://www.provident-fund.example/cmsly/moveApp/afterShare.do");
            params.putString("imageUrl", Constants.logoURL);
            mTencent.shareToQQ(this, params, qqShareListener);
        } catch (Exception e) {
        }
    }

    /**
     * Qzone expects the image URLs as a list under the same 'imageUrl' key, unlike shareToQQ's
     * single string.
     */
    private void shareToQzone(String flag) {
        try {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareMsg);
            params.putString("targetUrl", "http://www.provident-fund.example/cmsly/moveApp/afterShare.do");
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(Constants.logoURL);
            params.putStringArrayList("imageUrl", imageUrls);
            mTencent.shareToQzone(this, params, qqShareListener);
        } catch (Exception e) {
        }
    }

    /*****************************************qq************************************************************************/

    /*****************************************微博************************************************************************/

    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * Registers with the Weibo client before checking API support, and only sends when the
     * installed client supports the share API. Exceptions are swallowed.
     */
    private void sharedToWeiBo(String flag) {
        try {
            // 注册第三方应用到微博客户端中
            mWeiboShareAPI.registerApp();
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                sendMultiMessage(flag);
            } else {
                Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendMultiMessage(String flag) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // One message carries text, an image and a webpage object, all built from the same title,
        // text and launcher image.
        weiboMessage.textObject = getTextObj(flag);
        weiboMessage.imageObject = getImageObj();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each webpage object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareMsg;
        // 设置缩略图
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.launcher));
        mediaObject.actionUrl = "http://www.provident-fund.example/cmsly/moveApp/afterShare.do";
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        // Decodes the launcher image so it can be attached as a full image.
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.launcher);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj(String flag) {
        // Text and title come from shareMsg and shareTitle.
        TextObject textObject = new TextObject();
        textObject.text = shareMsg;
        textObject.title = shareTitle;
        return textObject;
    }

    /**
     * Weibo result codes 0, 1 and 2 map to success, cancel and failure toasts, and failure adds
     * the SDK's error message. Other codes and a null response show nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this,
                            getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /*****************************************微博************************************************************************/

    @Override
    public void onRequest(BaseRequest request) {
        // Shows the same toasts as onResponse, keyed on the request's type value; other types show
        // nothing.
        if (request != null) {
            switch (request.getType()) {
                case 0:
                    Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this,
                            getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: ",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }


    /**
     * Unregisters the receiver registered in onCreate, so it never outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Listens for network connectivity changes while the activity exists.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionChangeReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(connectionChangeReceiver);
    }

    /**
     * Reloads the page whenever the active network reports connected, so a page that failed
     * offline recovers on reconnect.
     */
    public BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                webView.reload();
            }
        }
    };

    /**
     * Index 0 opens the gallery and index 1 the camera. The dialog closes right after the first
     * tap.
     */
    private void showPhotoDialog() {
        String[] items = new String[]{"相册选择", "相机拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this);
        builder.setTitle("选择方式");
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    selectPhoto();
                } else {
                    takePhoto();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 打开相机拍照
     */
    private void takePhoto() {
        // Reuses one cache file: an old image.jpg is deleted and recreated so the camera writes a
        // fresh file. A failure here is only logged.
        File outputImage = new File(getExternalCacheDir(), "image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.i(outputImage.getAbsolutePath());
        imageUri = Uri.fromFile(outputImage);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * 打开相册选择
     */
    private void selectPhoto() {
        // Picks from the external image collection. The chosen item's URI returns in
        // onActivityResult under SELECT_PHOTO.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_PHOTO);
    }

    /**
     * Every result first runs the shared steps: the page's refreshData when isrefreshdata is set,
     * a reload for request 50 on OK, and the backNo chain. Only then does the photo handling run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isrefreshdata) {
            String personId = PreferencesUtils.getAccountId(WebviewActivity.this);
            webView.loadUrl("javascript:refreshData('" + personId + "')");
        }
        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                webView.reload();
            }
        }

        if (resultCode == RESULT_OK && data != null) {
            // A missing backNo counts as 1, which stops the chain. Example: a child returns 3, so
            // this screen returns 2 and finishes; its parent returns 1 and finishes; the next
            // screen receives 1 and stays open, closing three screens in all.
            getbackNo = data.getIntExtra("backNo", 1);
            if (getbackNo > 1) {
                getIntent().putExtra("backNo", getbackNo - 1);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }

        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Decoding, compressing and encoding run off the main thread. The progress bar
                    // shown here is hidden by upLoadImage's callbacks.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputStream in = getContentResolver().openInputStream(imageUri);
                                Bitmap bit = BitmapFactory.decodeStream(in);
                                in.close();
                                Bitmap bm = BitmapUtil.qualityCompress(bit);
                                upLoadImage(BitmapUtil.getImgStr(bm));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else {
                    PreferencesUtils.showMsg(this, "拍照失败");
                }
                break;
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri selectImage = data.getData();
                        // Resolves the picked URI to a file path through the DATA column. A null
                        // cursor or a missing column throws and is caught below, so nothing is
                        // uploaded.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectImage,
                                filePathColumn, null, null, null);
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        final String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        // A null path shows 'selection failed' and skips the upload.
                        if (picturePath != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = BitmapUtil.qualityCompress(BitmapFactory.decodeFile(picturePath));
                                    upLoadImage(BitmapUtil.getImgStr(bitmap));
                                }
                            }).start();
                        } else {
                            PreferencesUtils.showMsg(this, "选取失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * 密码验证
     *
     * @param personId
     * @param password
     * @param type
     */
    private void verPassword(String personId, String password, final int type) {
        // An empty password only shows a prompt toast and returns without any request. Otherwise
        // personId, password and the platform marker go to the verification endpoint as GET
        // parameters.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入您的登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("personId", personId);
        params.put("password", password);
        params.put("cellphonetype", "android");
        HttpUtil.doGet(HttpUtil.getPath("http://www.provident-fund.example/cmsly/moveApp/verPassword.do", params), "verPassword", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                try {
                    // On success, type 2 calls the page's passwordVerificationSuccess() and any
                    // other type reloads the page. On failure, the server's msg is shown when
                    // non-empty. Exceptions while reading the reply are swallowed.
                    if (HttpUtil.isSuccess(jsonObject)) {
                        mPasswordDialog.dismiss();
                        if (type == 2) {
                            webView.loadUrl("javascript:passwordVerificationSuccess()");
                        } else {
                            webView.reload();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        if (msg.length() > 0) {
                            PreferencesUtils.showMsg(WebviewActivity.this, msg);
                        }
                    }
                } catch (Exception e) {

                }
            }

            // A network error closes the prompt and hides progress without telling the user.
            @Override
            public void onError(VolleyError volleyError) {
                mPasswordDialog.dismiss();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void upLoadImage(String imagestr) {
        LogUtil.i("上路图片" + photoUrl);
        JSONObject jsonObject = new JSONObject();
        String[] s = photoUrl.split("\\?");
        try {
            // Query pairs are copied only when the URL has exactly one '?'. Pairs that do not
            // split into exactly two parts on '=', such as 'c' or 'd=e=f', are skipped, and values
            // are copied without URL decoding.
            if (s.length == 2) {
                String[] split = s[1].split("\\&");
                for (int i = 0; i < split.length; i++) {
                    String[] temp = split[i].split("\\=");
                    if (temp.length == 2) {
                        jsonObject.put(temp[0], temp[1]);
                    }
                }
            }
            jsonObject.put("photoBase64", imagestr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.i(jsonObject.toString());

        HttpUtil.doPost(s[0], "URL_UP_IMAGE", jsonObject, new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                try {
                    if (HttpUtil.isSuccess(jsonObject)) {
                        PreferencesUtils.showMsg(WebviewActivity.this, "上传成功");
                        String msg = jsonObject.getString("msg");
                        // The reply's msg carries markers. 'eachRefresh' turns on isRefresh and
                        // reloads, 'photoUploadSuccess' passes base64str to the page, and
                        // 'returnBack=' closes screens like shouldOverrideUrlLoading does, except
                        // that 1 finishes without setting a result.
                        if (msg.contains("eachRefresh")) {
                            isRefresh = true;
                            webView.reload();
                        }
                        // A missing msg or base64str throws JSONException, which skips every later
                        // step; for example, without base64str neither the page callback nor
                        // returnBack runs.
                        String base64 = jsonObject.getString("base64str");
                        if (msg.contains("photoUploadSuccess")) {
                            webView.loadUrl("javascript:photoUploadSuccess('" + base64 + "')");
                        }
                        if (msg.contains("returnBack=")) {
                            if (msg.contains("returnBack=1")) {
                                finish();
                            } else if (msg.contains("returnBack=2")) {
                                backNo = 2;
                                getIntent().putExtra("backNo", backNo);
                                setResult(RESULT_OK, getIntent());
                                finish();
                            } else if (msg.contains("returnBack=3")) {
                                backNo = 3;
                                getIntent().putExtra("backNo", backNo);
                                setResult(RESULT_OK, getIntent());
                                finish();
                            } else if (msg.contains("returnBack=4")) {
                                backNo = 4;
                                getIntent().putExtra("backNo", backNo);
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }
                        }
                    } else {
                        PreferencesUtils.showMsg(WebviewActivity.this, "上传失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network error hides progress and shows 'upload failed'.
                progressBar.setVisibility(View.GONE);
                PreferencesUtils.showMsg(WebviewActivity.this, "上传失败");
            }
        });
    }

    //************************Finger print**************************

    public static final String NO_BACK = "no_back";

    /**
     * Filled by initKey and read by initCipher, so initKey must run first.
     */
    KeyStore keyStore;
    /**
     * Alias of the fingerprint key. Generating again under it replaces the previous key.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";
    private FingerprintDialogFragment fingerprintDialogFragment;

    /**
     * Checks, in order, API level 23 or higher, fingerprint hardware, a secure lock screen and at
     * least one enrolled fingerprint. Each failure toasts its reason and returns false, and every
     * caller then falls back to the password prompt.
     */
    public boolean supportFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(this, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                Toast.makeText(this, "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!keyguardManager.isKeyguardSecure()) {
                Toast.makeText(this, "您还未设置锁屏，请先设置锁屏并添加一个指纹", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(this, "您至少需要在系统设置中添加一个指纹", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }

    /**
     * Creates an AES/CBC/PKCS7 key in the Android Keystore that requires user authentication, so
     * the cipher built from it is usable only after a successful fingerprint scan. Any failure is
     * rethrown unchecked and propagates to the caller.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec
                    .Builder(DEFAULT_KEY_NAME, KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher(boolean isOnlyfinger, int type) {
        try {
            // The transformation string must match the block mode and padding the key was
            // generated with, or init fails.
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher, isOnlyfinger, type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hands the cipher and verification type to the fingerprint dialog. The type decides what
     * success does: 2 calls the page's passwordVerificationSuccess(), and anything else reloads,
     * the same as in verPassword.
     */
    private void showFingerPrintDialog(Cipher cipher, boolean isOnlyfinger, final int type) {
        fingerprintDialogFragment = new FingerprintDialogFragment();
        fingerprintDialogFragment.setCipher(cipher);
        fingerprintDialogFragment.setType(type);
        fingerprintDialogFragment.show(getSupportFragmentManager(), "fingerprint");
        fingerprintDialogFragment.isOnlyFinger(isOnlyfinger);
        fingerprintDialogFragment.setOnSelectItemListener(new FingerprintDialogFragment.OnClickItemListener() {
            @Override
            public void onAuthenPassword(final int t) {
                // Choosing the password option opens the same password prompt with the dialog's
                // type t, so the check continues through verPassword.
                mPasswordDialog = new MaterialDialog.Builder(WebviewActivity.this)
                        .title("温馨提示")
                        .content("请输入您的登录密码")
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        .input("", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                String personId = PreferencesUtils.getAccountId(WebviewActivity.this);
                                verPassword(personId, input.toString(), t);
                            }
                        }).show();
            }

            @Override
            public void onAuthenticated(int type) {
                // Fingerprint success skips the server check entirely and acts on the page
                // immediately.
                fingerprintDialogFragment.dismiss();
                if (type == 2) {
                    webView.loadUrl("javascript:passwordVerificationSuccess()");
                } else {
                    webView.reload();
                }
            }
        });
    }

    //***************************************************************

}
