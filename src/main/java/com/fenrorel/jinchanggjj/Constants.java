/*
 * Central constants for the app. It holds key strings for stored values; MyReceiver reads
 * IS_LOGIN, LOGINID and LOGINNAME through PreferencesUtils. It also holds the host prefix that
 * MyReceiver checks links against, a broadcast action name, and full server endpoint URLs. The
 * URLs are built once at class initialization by joining HOST_URL1 with fixed paths. phoneCodeTime
 * and logoURL are mutable statics shared by all code in the process.
 */
package com.fenrorel.jinchanggjj;

/**
 * 说明：项目中用到的公共常量,以及各个接口地址
 */
public class Constants {


    /**
     * Ends with a slash, unlike HOST_URL1, so a path appended to it must not start with one.
     */
    public static final String HOST_URL = "http://www.housingfund.example/cmsly/";

    /**
     * Base with no trailing slash: every endpoint below appends a path starting with /cmsly/.
     * MyReceiver.isHostUrl treats a link as this server's only when it starts with exactly this
     * text, followed by the end of the string, '/', '?' or '#'.
     */
    public static final String HOST_URL1 = "http://www.housingfund.example";


    //保存的参数
    //bindid
    public static final String BINDID = "bind_id";
    //保存的参数
    //登录Id
    public static final String LOGINID = "login_id";
    //保存的参数
    //登录Name
    public static final String LOGINNAME = "login_name";
    //保存的参数
    //登录密码Psw
    public static final String LOGINPSW = "login_psw";
    //保存的参数
    //登录时间
    public static final String LOGINTIME = "login_time";
    //保存的参数
    //上一次离线登录的时候
    public static final String LOGINOFFTIME = "login_offLine_time";

    //保存的参数
    //是否登录
    public static final String IS_LOGIN = "is_logined";

    //保存的参数
    //是否绑定手机
    public static final String ISBINDPHONE = "is_bind_phone";

    //保存的参数
    //上次登陆时输入的手机验证码
    public static final String PHONE_CODE = "phone_code";

    //保存的参数
    //获取短信验证码的时间
    public static long phoneCodeTime = 0;

    //token
    public static final String TOKEN = "jpush_token";

    //经度
    public static final String LONGITUDE = "longitude";

    //纬度
    public static final String LATITUDE = "latitude";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * Broadcasts are matched by exact string, so the sender and every registered receiver must use
     * this same constant.
     */
    public static final String QUIT_APP_BROADCAST = "com.fenrorel.jggjj.quit_app";

    /**
     * Not final, so code may reassign it at run time, and every reader in the process then sees
     * the new value.
     */
    public static String logoURL = "";

    /**
     * These endpoints are concatenated once when the class loads, so changing HOST_URL1 changes
     * all of them. Some already carry a query such as cellphonetype=android, so further parameters
     * go after '&'; those without a '?' need one before their first parameter.
     */
    public static final String businessManagement = HOST_URL1 +"/cmsly/moveApp/businessManagement.do?cellphonetype=android";

    public static final String TIP_MSG_URL_STRING = HOST_URL1 +"/cmsly/moveApp/sysConfigSer.do?configId=1008&cellphonetype=android";

    public static final String aboutUs = HOST_URL1 + "/cmsly/moveApp/aboutUs.do?cellphonetype=android";
    /**
     * Of this related group only alipaysUrl1 already carries the cellphonetype query.
     */
    public static final String alipaysUrl = HOST_URL1 + "/cmsly/moveApp/getUserCertify.do";
    public static final String alipaysUrl1 = HOST_URL1 + "/cmsly/moveApp/zfbkjLoginGetAuthV2.do?cellphonetype=android";
    public static final String alipaysUrl2 = HOST_URL1 + "/cmsly/moveApp/zfbkjLoginGetUserInfo.do";
    public static final String alipaysUrl3 = HOST_URL1 + "/cmsly/moveApp/getUserJm.do";
    public static final String bindPhone = HOST_URL1 + "/cmsly/moveApp/bindPhone.do";
    public static final String changePsw = HOST_URL1 + "/cmsly/moveApp/modifyPassword.do";
    /**
     * Already carries two query parameters, productCode and cellphonetype.
     */
    public static final String checkUpdate = HOST_URL1 + "/cmsly/moveApp/sysClient.do?productCode=android&cellphonetype=android";
    public static final String getMessageCount = HOST_URL1 + "/cmsly/moveApp/getMessageCount.do";
    public static final String getNewVerifyCode = HOST_URL1 + "/cmsly/moveApp/getJyShortMessage.do";
    public static final String getVerifyCode = HOST_URL1 + "/cmsly/moveApp/shortMessage.do";
    public static final String homePage = HOST_URL1 + "/cmsly/moveApp/moveAppMainHome.do?cellphonetype=android";
    public static final String interactiveCommunication = HOST_URL1 + "/cmsly/moveApp/interactiveCommunication.do?cellphonetype=android";
    public static final String inviteFriends = HOST_URL1 + "/cmsly/moveApp/inviteFriends.do?cellphonetype=android";
    public static final String loanProgressQuery = HOST_URL1 + "/cmsly/moveApp/loanProgressQuery.do";
    public static final String loginUrl = HOST_URL1 + "/cmsly/moveApp/login.do";
    public static final String myAccumulationFund = HOST_URL1 + "/cmsly/moveApp/myAccumulationFund.do";
    public static final String myNewsList = HOST_URL1 + "/cmsly/moveApp/myNewsList.do";
    public static final String newRegistration = HOST_URL1 + "/cmsly/moveApp/shortMessageRegister.do";
    public static final String personalCenter = HOST_URL1 + "/cmsly/moveApp/personalCenter.do?cellphonetype=android";
    public static final String proofPrint = HOST_URL1 + "/cmsly/moveApp/proofPrint.do";
    public static final String registrationAgreement = HOST_URL1 + "/cmsly/moveApp/registrationAgreement.do";
    public static final String resetPassword = HOST_URL1 + "/cmsly/moveApp/resetPassword.do";
    public static final String sharedURL = HOST_URL1 + "/cmsly/moveApp/afterShare.do";
    public static final String verPassword = HOST_URL1 + "/cmsly/moveApp/verPassword.do";
}
