/*
 * Signs the user in to the fund service, either by ID number and password or by an Alipay
 * face-verification round trip, then stores the session in preferences and closes with RESULT_OK.
 * Password login runs onClick, then commitText, then login. Face login is a chain: getAlipaysUrl
 * obtains an ID number through an Alipay auth round trip handled by mHandler when the ID field is
 * empty. It then requests a certification URL, and doVerify opens it in Alipay. The app's return
 * deep link arrives in onNewIntent, which exchanges the saved certify_id for the session. The ID
 * field and certify_id are the state these steps pass between each other.
 */
package com.fenrorel.jinchanggjj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.sdk.app.AuthTask;
import com.android.volley.VolleyError;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.model.AuthResult;
import com.fenrorel.jinchanggjj.utils.DeviceUtils;
import com.fenrorel.jinchanggjj.utils.HttpUtil;
import com.fenrorel.jinchanggjj.utils.LogUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.VolleyInterface;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. Both login paths write the same session keys and end with setResult(RESULT_OK)
 * plus finish(), so the caller sees one result whichever path succeeded.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The ID field is both user input and the hand-off point of the face-login chain: mHandler
     * writes the returned ID number here so the next getAlipaysUrl call takes the certification
     * branch.
     */
    private EditText identityCardEditText, pswEditText;
    /**
     * Filled by commitText just before login() runs. login's success callback reads psw later, so
     * these must stay fields rather than locals.
     */
    String id, psw;

    private TextView titleTextView;
    /**
     * Shown before each network request and hidden first thing in both its success and error
     * callbacks, so it never stays visible after a reply.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the framework rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        findViewById(R.id.register_text).setVisibility(View.VISIBLE);
        findViewById(R.id.register_text).setOnClickListener(this);
        findViewById(R.id.forget_psw_btn).setOnClickListener(this);
        findViewById(R.id.login_by_face).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        identityCardEditText = (EditText)findViewById(R.id.user_name);
        pswEditText = (EditText)findViewById(R.id.user_psw);
        titleTextView = (TextView)findViewById(R.id.title_text);
        progressBar = (ProgressBar)findViewById(R.id.progress);

        titleTextView.setText("登录");
        // Pre-fills the ID number saved by a previous login, or by the face flow. An empty saved
        // value leaves the field blank.
        String identityLastCard = PreferencesUtils.getAccountId(getApplicationContext());
        if (identityLastCard.length() > 0) {
            identityCardEditText.setText(identityLastCard);
        }

        // Fetches the notice text for this screen in parallel with user input; nothing else waits
        // on it.
        getMsgContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri callbackUri = intent.getData();
        LogUtil.i(callbackUri.toString());
        String resultString = callbackUri.getQueryParameter("params");
        String sign = callbackUri.getQueryParameter("sign");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // certify_id was stored by getAlipaysUrl's certification branch. This request is only
        // meaningful after that step has run in the same activity instance.
        paramsMap.put("certify_id", certify_id);
        paramsMap.put("phoneimei", DeviceUtils.getUniqueId(this));
        paramsMap.put("cellphonetype", "android");
        String url = HttpUtil.getPath("http://www.fund-service.example/cmsly/moveApp/getUserJm.do", paramsMap);
        progressBar.setVisibility(View.VISIBLE);
        HttpUtil.doGet(url, "PAYSURL3", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {
                    if (HttpUtil.isSuccess(response)) {
                        // Same session keys as the password path, except login_psw. login_time is
                        // the local clock in milliseconds at the moment of success.
                        PreferencesUtils.putSharePre(LoginActivity.this, "login_name", response.getString("personName"));
                        PreferencesUtils.putSharePre(LoginActivity.this, "login_id",response.getString("personId"));
                        PreferencesUtils.putSharePre(LoginActivity.this, "login_offLine_time", response.getString("offLineTime"));
                        PreferencesUtils.putSharePre(LoginActivity.this, "login_time", System.currentTimeMillis());
                        PreferencesUtils.putSharePre(LoginActivity.this,"bind_id", response.getString("bindId"));
                        PreferencesUtils.putSharePre(LoginActivity.this,"is_bind_phone", response.getString("isBindPhone"));
                        PreferencesUtils.putSharePre(LoginActivity.this, "is_logined", true);
                        // Sets the push alias to the person ID so pushes can be addressed to this
                        // user. The callback only logs, whatever code it receives.
                        JPushInterface.setAliasAndTags(getApplicationContext(), response.getString("personId"), null, new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String alias, Set<String> tags) {
                                LogUtil.i("极光推送设置别名成功");
                            }
                        });
                        LogUtil.i(response.toString());

                        // Caller is told the login succeeded. This activity is then closed.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Failure with an empty msg shows nothing here, unlike login(), which
                        // falls back to a generic message.
                        String msg = response.getString("msg");
                        if (msg.length() > 0) {
                            PreferencesUtils.showMsg(LoginActivity.this, msg);
                        }
                    }
                } catch (Exception e) {
                    // Catches missing JSON keys as well as other errors thrown above, so a partial
                    // reply shows the generic failure text instead of crashing.
                    PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void getMsgContent() {
        // Fixed config request; its reply's curValue holds HTML text for the notice panel.
        String url = "http://www.fund-service.example/cmsly/moveApp/sysConfigSer.do?configId=1008&cellphonetype=android";
        HttpUtil.doGet(url, "URL_STRING", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The panel stays hidden unless the reply succeeds and curValue is non-empty.
                    // A missing curValue makes getString throw, which lands in the catch below.
                    // Network errors are ignored, so the screen simply shows no notice.
                    if (HttpUtil.isSuccess(response)) {
                        String showString = response.getString("curValue");
                        if (showString != null && showString.length() > 0) {
                            findViewById(R.id.msg_show).setVisibility(View.VISIBLE);
                            TextView showContentTxt = findViewById(R.id.show_content_txt);
                            // Html.fromHtml renders the server's markup, such as line breaks or
                            // bold, as styled text.
                            showContentTxt.setText(Html.fromHtml(showString));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) { }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the handlers wired up in initView.
        switch (v.getId()) {
            case R.id.login_btn:
                commitText();
                break;
            case R.id.register_text:
                // Both register and forgot-password open ResetPasswordActivity, told apart only by
                // the type extra (1 or 2). Register also finishes this screen; forgot-password
                // keeps it on the back stack to return to.
                Intent registerIntent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                registerIntent.putExtra("type", 1);
                startActivity(registerIntent);
                finish();
                break;
            case R.id.forget_psw_btn:
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.login_by_face:
                getAlipaysUrl();
                break;
            default:
                break;
        }
    }

    /**
     * 判断提交内容是否准确，并且登录
     */
    private void commitText() {
        // Checks run in order and stop at the first failure, so the user sees one message at a
        // time. The ID is checked before the password is even read.
        id = identityCardEditText.getText().toString().trim();
        if (id.length() == 0) {
            PreferencesUtils.showMsg(LoginActivity.this, "请输入身份证号！");
            return;
        }
        // Only a minimum length is enforced: a 17-character entry is rejected, while any entry of
        // 18 or more passes to the server.
        if (id.length() < 18) {
            PreferencesUtils.showMsg(LoginActivity.this, "请输入正确的身份证号！");
            return;
        }
        psw = pswEditText.getText().toString().trim();
        if (psw.length() == 0) {
            PreferencesUtils.showMsg(LoginActivity.this, "请输入网站查询密码！");
            return;
        }
        login();
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it reports
     * whether that network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 登录请求
     */
    private void login() {
        // Checks connectivity before sending, so an offline device gets a message without starting
        // the progress bar.
        if (!isNetworkConnected(LoginActivity.this)) {
            PreferencesUtils.showMsg(getApplicationContext(), "网络不可用，请检查网络并重试！");
            return;
        }
        // The device id and stored token go with the credentials on every login, and the server
        // reply decides success.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("personId", id);
        paramsMap.put("password", psw);
        paramsMap.put("phoneimei", DeviceUtils.getUniqueId(LoginActivity.this));
        paramsMap.put("token", PreferencesUtils.getToken(LoginActivity.this));
        paramsMap.put("cellphonetype", "android");
        String url = HttpUtil.getPath("http://www.fund-service.example/cmsly/moveApp/login.do", paramsMap);
        progressBar.setVisibility(View.VISIBLE);
        HttpUtil.doGet(url, "LOGIN", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {
                    if (HttpUtil.isSuccess(response)) {
                        LogUtil.i(response.toString());
                        PreferencesUtils.putSharePre(LoginActivity.this, "login_name", response.getString("personName"));
                        PreferencesUtils.putSharePre(LoginActivity.this, "login_id",response.getString("personId"));
                        // Only the password path stores login_psw; the face path in onNewIntent
                        // does not write this key.
                        PreferencesUtils.putSharePre(LoginActivity.this, "login_psw", psw);
                        PreferencesUtils.putSharePre(LoginActivity.this, "login_offLine_time", response.getString("offLineTime"));
                        PreferencesUtils.putSharePre(LoginActivity.this, "login_time", System.currentTimeMillis());
                        PreferencesUtils.putSharePre(LoginActivity.this,"bind_id", response.getString("bindId"));
                        PreferencesUtils.putSharePre(LoginActivity.this,"is_bind_phone", response.getString("isBindPhone"));
                        PreferencesUtils.putSharePre(LoginActivity.this, "is_logined", true);
                        JPushInterface.setAliasAndTags(getApplicationContext(), response.getString("personId"), null, new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String alias, Set<String> tags) {
                                LogUtil.i("极光推送设置别名成功");
                            }
                        });

                        setResult(RESULT_OK);
                        finish();

                    } else {
                        // Unlike the other callbacks, an empty msg still produces the generic
                        // failure text, so a failed login always shows a message.
                        String msg = response.getString("msg");
                        if (msg.length() > 0) {
                            PreferencesUtils.showMsg(LoginActivity.this, msg);
                        } else {
                            PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
                        }
                    }
                } catch (Exception e) {
                    PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
            }
        });
    }


    // alipay

    private Handler mHandler = new Handler() {
        // Runs on the main thread because the Handler was built while the activity was constructed
        // there. That is why this code may touch progressBar and the ID field even though the
        // message comes from the auth thread.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            LogUtil.i(msg.toString());
            // msg.obj is the map returned by AuthTask.authV2 in getAlipaysUrl. AuthResult is built
            // from it to supply the user id and auth code sent to the server.
            Map<String, String> map = (Map<String, String>) msg.obj;
            AuthResult authResult = new AuthResult(map, true);
            HashMap<String, String>  paramsMap = new HashMap<String, String>();
            paramsMap.put("user_id", authResult.getUserId());
            paramsMap.put("auth_code", authResult.getAuthCode());
            paramsMap.put("cellphonetype", "android");
            progressBar.setVisibility(View.VISIBLE);
            String url = HttpUtil.getPath("http://www.fund-service.example/cmsly/moveApp/zfbkjLoginGetUserInfo.do", paramsMap);
            HttpUtil.doGet(url, "ALIPAYSUrl",
                new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onSuccess(JSONObject response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (HttpUtil.isSuccess(response)) {
                            LogUtil.i(response.toString());
                            // The server turns the Alipay auth into an ID number (zjhm). That
                            // number is saved as login_id and put in the ID field.
                            String zjhmString = response.getString("zjhm");
                            String nameString = response.getString("xingming");
                            PreferencesUtils.putSharePre(LoginActivity.this, "login_id", zjhmString);
                            identityCardEditText.setText(zjhmString);
                            // Re-enters getAlipaysUrl. The ID field was just filled, so this call
                            // takes the certification branch instead of repeating the auth step;
                            // an empty field leads to exactly one auth round trip.
                            getAlipaysUrl();
                        } else {
                            String msg = response.getString("msg");
                            if (msg.length() > 0) {
                                PreferencesUtils.showMsg(LoginActivity.this, msg);
                            }
                        }
                    } catch (Exception e) {
                        PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
                }
            });
        }
    };

    private String certify_id;

    /**
     * Two-stage entry point for face login, choosing the stage by whether the ID field is empty.
     * With no ID it first asks the server for an auth string and runs Alipay auth. With an ID it
     * requests a certification URL for that ID.
     */
    private void getAlipaysUrl() {
        String idCardString = identityCardEditText.getText().toString().trim();
        if (TextUtils.isEmpty(idCardString)) {
            String url = "http://www.fund-service.example/cmsly/moveApp/zfbkjLoginGetAuthV2.do?cellphonetype=android";
            progressBar.setVisibility(View.VISIBLE);
            HttpUtil.doGet(url, "ALIPAYSUrl", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onSuccess(JSONObject response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (HttpUtil.isSuccess(response)) {
                            LogUtil.i(response.toString());
                            final String orderInfo = response.getString("authStr");
                            // authV2 blocks until the user finishes in Alipay, so it runs on a new
                            // thread. Its result map is posted to mHandler to continue on the main
                            // thread.
                            Runnable authRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    AuthTask authTask = new AuthTask(LoginActivity.this);
                                    Map<String, String> result = authTask.authV2(orderInfo, true);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread authThread = new Thread(authRunnable);
                            authThread.start();
                        } else {
                            String msg = response.getString("msg");
                            if (msg.length() > 0) {
                                PreferencesUtils.showMsg(LoginActivity.this, msg);
                            }
                        }
                    } catch (Exception e) {
                        PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
                }
            });

        } else {
            // returnUrl is the app's own deep-link scheme, which brings the user back into
            // onNewIntent after verification. zjhm is the ID number taken from the field.
            HashMap<String, String>  paramsMap = new HashMap<>();
            paramsMap.put("returnUrl", "jinchanggjjandroidapp://");
            paramsMap.put("zjhm", idCardString);
            paramsMap.put("cellphonetype", "android");
            String url = HttpUtil.getPath("http://www.fund-service.example/cmsly/moveApp/getUserCertify.do", paramsMap);
            progressBar.setVisibility(View.VISIBLE);
            HttpUtil.doGet(url, "ALIPAYSUrl", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onSuccess(JSONObject response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (HttpUtil.isSuccess(response)) {
                            LogUtil.i(response.toString());
                            String urlString = response.getString("url");
                            // Kept in a field because the reply to the later verification arrives
                            // in a separate callback, onNewIntent, which sends it back to the
                            // server.
                            certify_id = response.getString("certify_id");
                            doVerify(urlString);
                        } else {
                            String msg = response.getString("msg");
                            if (msg.length() > 0) {
                                PreferencesUtils.showMsg(LoginActivity.this, msg);
                            }
                        }
                    } catch (Exception e) {
                        // On an exception here, only an existing LoadingActivity instance is
                        // closed; no message is shown.
                        if (LoadingActivity.getInstance() != null) {
                            LoadingActivity.getInstance().finish();
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
                }
            });
        }
    }

    /**
     * 跳转支付宝进行身份认证，未安装时提示下载
     * @param certifyUrl
     */
    private void doVerify(String certifyUrl) {
        // Opens the certification page inside Alipay when an app handles the alipays scheme.
        // Otherwise it asks whether to open the download page.
        if (isAlipayInstalled()) {
            Intent alipay_intent = new Intent(Intent.ACTION_VIEW);
            // The certify URL is percent-encoded so its own query characters stay inside the url
            // parameter instead of splitting the outer query.
            alipay_intent.setData(Uri.parse("alipays://platformapi/startapp?"
                    + "appId=" + 20000067 + "&url=" + URLEncoder.encode(certifyUrl)));
            startActivity(alipay_intent);
        } else {
            // Confirming opens the download page through the browser; cancelling only closes the
            // dialog, leaving the flow stopped until the user retries.
            new AlertDialog.Builder(this)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://m.alipay.com"));
                            startActivityForResult(intent, 50);
                        }
                    })
                    .setNegativeButton("算了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Asks the package manager which activities can handle a VIEW intent for the alipays scheme.
     * Any match counts as installed; a null or empty list means not installed.
     */
    private boolean isAlipayInstalled() {
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }
}
