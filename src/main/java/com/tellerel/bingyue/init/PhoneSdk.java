/*
 * Runs the operator one-key phone login. init builds the auth helper with the secret from the SDK
 * config, pre-fetches the number and styles the auth page. getLoginToken then opens that page from
 * an Activity. A successful token is sent to getMobileNumber, and the returned mobile number goes
 * to LoginHelper.loginByPhone. Most failure paths end in startAccountLogin, which closes the auth
 * page and starts KyzhLib's account login: an uninitialized helper, an existing login token, a
 * failed token, or a failed or non-zero server reply. All state lives in static fields shared
 * between calls, so init must have run with a secret before getLoginToken can use phone login.
 */
package com.tellerel.bingyue.init;

import app.config.AppConfig;
import app.api.ApiClient;
import app.auth.LoginHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tellerel.bingyue.beans.Code;
import com.tellerel.bingyue.beans.PhoneReBean;
import com.tellerel.bingyue.listener.AccountListener;
import com.tellerel.bingyue.utils.ByLog;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.ToastUtils;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneSdk {
    private static final String TAG = "PhoneSdkInit";
    private static TokenResultListener tokenResultListener;
    /**
     * Token from the last successful token callback. keyLoginHttp sends it to the server, and
     * falls back to account login instead when it is empty.
     */
    private static String tokenString = "";
    /**
     * Set only by init with a non-empty secret; getLoginToken treats null as the signal to use
     * account login instead.
     */
    private static PhoneNumberAuthHelper phoneNumberAuthHelper;
    /**
     * A single dialog reused across calls, created with the first context passed to
     * showLoadingDialog.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * The context given to init; used for the agreement toast, drawable lookup and some error
     * toasts.
     */
    private static Context mContext;
    /**
     * The Activity that last opened the auth page; keyLoginHttp casts it to pass to loginByPhone.
     */
    private static Context activityContext;

    /**
     * Dispatches auth-page control events by their code string. Only the three back events
     * (700000, 700010, 700011) close the page; the other codes log or show a toast.
     */
    private static AuthUIControlClickListener authUIControlClickListener = new AuthUIControlClickListener() {
        @Override
        public void onClick(String code, Context context, String jsonObj) {
            JSONObject jsonObject = null;
            try {
                if (!TextUtils.isEmpty(jsonObj)) {
                    jsonObject = new JSONObject(jsonObj);
                }
            } catch (JSONException e) {
                // A malformed payload becomes an empty object, so optBoolean then returns false
                // and optString an empty string.
                jsonObject = new JSONObject();
            }
            switch (code) {
                case "700001":
                    /**
                     *点击切换其他登录方式
                     */
                    Log.e(TAG, "点击了授权页默认切换其他登录方式");
                    break;
                case "700003":
                    Log.e(TAG, "checkbox状态变为" + jsonObject.optBoolean("isChecked"));

                    break;

                case "700002":
                    //未勾选协议复选框
                    if (!jsonObject.optBoolean("isChecked")) {
                        Toast.makeText(mContext, "请勾选协议", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("PhoneLogin", "触发了");
                    }
                    break;
                case "700004":
                    Log.e(TAG, "点击协议，name: " + jsonObject.optString("name") + ", url: " + jsonObject.optString("url"));
                    break;

                case "700010":
                    /**
                     * 用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制
                     */
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                    // Codes 700010 and 700011 arrive because configAuthPage calls
                    // userControlAuthPageCancel, which leaves closing the page to this listener.
                    phoneNumberAuthHelper.quitLoginPage();
                    break;
                case "700011":
                    /**
                     * 用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制
                     */
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                    phoneNumberAuthHelper.quitLoginPage();
                    break;

                case "700000":
                    /**
                     * SDK默认点击返回监听
                     */
                    Log.e(TAG, "点击了授权页默认返回按钮");
                    phoneNumberAuthHelper.quitLoginPage();
                    break;

            }
        }
    };

    /**
     * 配置sdk  传入秘钥
     *
     * @param context
     * @param secret
     */
    public static void init(Context context, String secret) {
        init(context, secret, false);
    }

    private static void init(Context context, String secret, boolean need) {
        // A null or empty secret returns before any field is set, so phoneNumberAuthHelper stays
        // null and getLoginToken uses account login.
        if (secret == null || secret.equals("")) {
            return;
        }
        mContext = context;
//        获取sdk对象
        tokenResultListener = new TokenResultListener() {
            /**
             *获取token 后的回调  ，获取运营商数据成功的回调
             */
            @Override
            public void onTokenSuccess(String s) {
                //取消加载试图
                hideLoadingDialog();
                TokenRet tokenRet = null;
                try {
                    tokenRet = TokenRet.fromJson(s);
                    // Only code 600000 with a non-empty token goes on to the server call; any
                    // other success payload is ignored once the dialog is hidden.
                    if ("600000".equals(tokenRet.getCode()) && !TextUtils.isEmpty(tokenRet.getToken())) {
                        tokenString = tokenRet.getToken();
                        Log.e(TAG, "成功获取token");
                        keyLoginHttp();

                    }
                } catch (Exception e) {
                    Log.e("TAG", "获取token异常:     " + e.toString());
                }
            }

            @SuppressLint("SuspiciousIndentation")
            @Override
            public void onTokenFailed(String s) {
                //取消加载试图
                hideLoadingDialog();
                TokenRet tokenRet;
                try {
                    tokenRet = TokenRet.fromJson(s);
                    // Code 700000 only logs, while any other code or a parse failure starts
                    // account login; the page is closed in every case afterwards.
                    if ("700000".equals(tokenRet.getCode())) {
                        ByLog.showLog("TAG", "模拟登录");

                    } else {
                        ByLog.showLog(TAG, "获取token失败：" + s);
                        startAccountLogin();

                    }
                } catch (Exception e) {
                    ByLog.showLog("TAG", "获取token失败异常:     " + e.toString());
                    startAccountLogin();
                }
                phoneNumberAuthHelper.quitLoginPage();
            }
        };
//        初始化sdk
        phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mContext, tokenResultListener);
//        打开日志输出
        phoneNumberAuthHelper.getReporter().setLoggerEnable(true);
//        set Auth_sdk授权秘钥
        setAuthSecret(phoneNumberAuthHelper, secret);
        //预取号加速
        accelerateLoginPage(7000);
//        set Auth_ui 控件点击事件监听器
        phoneNumberAuthHelper.setUIClickListener(authUIControlClickListener);
        //设置 协议自动勾选
        phoneNumberAuthHelper.setProtocolChecked(true);
        // This only checks the environment and applies the page style; the page
        // opens in getLoginToken.
        configAuthPage();
    }

    /**
     * 设置手机号登录界面样式
     */
    private static void configAuthPage() {
        phoneNumberAuthHelper.checkEnvAvailable();
        /*返回按钮交由接入方控制*/
        phoneNumberAuthHelper.userControlAuthPageCancel();
        phoneNumberAuthHelper.setAuthPageUseDayLight(true);

        // The three drawables are looked up by resource name through CPResourceUtil and loaded
        // from mContext's resources.
        AuthUIConfig config = new AuthUIConfig.Builder()
                //状态栏颜色
                .setStatusBarColor(Color.BLACK)
                //Nav颜色
                .setNavColor(Color.BLACK)
                /**
                 * 是否隐藏导航栏
                 */
                .setNavHidden(false)

                //一键登录按钮文字颜色
                .setLogBtnTextColor(Color.WHITE)
                .setPrivacyState(true)
                .setCheckboxHidden(false)

                //未选中时的图片
                .setUncheckedImgDrawable(mContext.getResources().getDrawable(CPResourceUtil.getDrawableId("yuankuang")))
                //选中时的图片
                .setCheckedImgDrawable(mContext.getResources().getDrawable(CPResourceUtil.getDrawableId("yuankuang_xuanzhong")))

                //一键登录按钮背景图
                .setLogBtnBackgroundDrawable(mContext.getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_login_button_bg_l_to_r")))
                .setLogBtnText("一键登录")
                .create();
        phoneNumberAuthHelper.setAuthUIConfig(config);
        // Keeps the auth page in landscape full screen.
        phoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        //扩大授权页复选框勾选区域至文本一行
        phoneNumberAuthHelper.expandAuthPageCheckedScope(true);
    }

    private static void accelerateLoginPage(int timeout) {
        phoneNumberAuthHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                Log.e(TAG, "预取号成功: " + s);
            }

            @Override
            public void onTokenFailed(String s, String s1) {
                Log.e(TAG, "预取号失败：, " + s1);
            }
        });

    }

    private static void keyLoginHttp() {
        try {
            // Without a token no request is sent and account login starts at once.
            if (tokenString == null || tokenString.equals("")) {
                startAccountLogin();

                return;
            }
            // The token goes to the server with an empty second argument; the reply carries the
            // mobile number inside its data.
            ApiClient.getApiService().getMobileNumber(tokenString, "").enqueue(new Callback<Code<PhoneReBean>>() {
                @Override
                public void onResponse(Call<Code<PhoneReBean>> call, Response<Code<PhoneReBean>> response) {
                    if (response.body() != null) {
                        // A code of 0 means success; any other code or a null body ends in account
                        // login.
                        if (response.body().code == 0) {

                            ByLog.showLog("phoneLogin", "调用成功");
                            try {

                                // Casts the context saved in getLoginToken, which only stores
                                // Activity instances; a null mobile or cast failure falls back to
                                // the account login.
                                LoginHelper.loginByPhone((Activity) activityContext, response.body().data.getGetMobileResultDTO().getMobile(), "", "", "auto");
                            } catch (Exception e) {
                                startAccountLogin();
                            }
                        } else {
                            ByLog.showLog("phoneLogin", "调用失败");
                            startAccountLogin();
                        }
                    } else {
                        startAccountLogin();
                    }
                }

                @Override
                public void onFailure(Call<Code<PhoneReBean>> call, Throwable t) {
                    ByLog.showLog("phoneLogin", "调用失败原因" + t.toString());
                    startAccountLogin();
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while creating or enqueuing the call reach here; they show a
            // toast and start no fallback login.
            ToastUtils.showL(mContext, e.toString(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Closes the auth page when a helper exists, then starts KyzhLib's account login. Its success
     * or error is forwarded to KyzhLib.accountOneKeyListener.
     */
    private static void startAccountLogin() {
        if (phoneNumberAuthHelper != null) {
            phoneNumberAuthHelper.quitLoginPage();
        }
        KyzhLib.startLogin(true, new AccountListener() {
            @Override
            public void success(String token, String uid) {
                KyzhLib.accountOneKeyListener.success(token, uid);
                Log.e("success: ", uid + "   " + token);

            }

            @Override
            public void error(String arg) {
                KyzhLib.accountOneKeyListener.error(arg);
                Log.e("success: ", arg);
            }
        });
    }

    /**
     * @param activityContext 当前页面的context
     * @param second          设置超时时间
     * @param isShow          出错时是否提示
     */
    public static void getLoginToken(Context activityContext, int second, boolean isShow) {
        // A null helper means init never ran with a secret, so the flow starts account login
        // directly.
        if (phoneNumberAuthHelper == null) {
            startAccountLogin();
            //如果没初始化按照旧方案
        } else {
            // A set login token forces the account login even when phone login is ready.
            if (AppConfig.loginToken != null && !AppConfig.loginToken.equals("")) {
                //如果游戏id不为空，直接通过密码登陆
                startAccountLogin();
            } else {
                try {
                    if (activityContext == null) {
                        if (isShow) {
                            ToastUtils.showL(mContext, "传入参数有误，请检查", Toast.LENGTH_LONG);
                        }
                        return;
                    }
                    // Only Activity contexts open the page and are stored; any other context gets
                    // a toast instead.
                    if (activityContext instanceof Activity) {
                        // The token request comes before the context is stored and the dialog
                        // shown; both token callbacks hide the dialog again.
                        phoneNumberAuthHelper.getLoginToken(activityContext, second);
                        PhoneSdk.activityContext = activityContext;
                        showLoadingDialog("正在唤起授权页", activityContext);
                    } else {
                        ToastUtils.showL(activityContext, "无法唤起登录页面，请确认参数是否正确", Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    if (isShow) {
                        ToastUtils.showL(activityContext, e.toString(), Toast.LENGTH_LONG);
                    } else {
                        Log.e("PhoneLoginError", e.toString());
                    }
                }
            }
        }
    }

    /**
     * 设置手机号认证的秘钥
     *
     * @param phoneNumberAuthHelper
     */
    private static void setAuthSecret(PhoneNumberAuthHelper phoneNumberAuthHelper, String secret) {
        phoneNumberAuthHelper.setAuthSDKInfo(secret);
    }

    /**
     * 加载状态框
     */
    private static void showLoadingDialog(String message, Context context) {
        // The dialog is built only once, so later calls reuse it even when a different activity is
        // passed.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    private static void hideLoadingDialog() {
        // Safe to call before any dialog has been shown, since a null dialog is skipped.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 关闭授权页
     */
    public static void dismissAuthPage() {
        // Does nothing before init has created the helper.
        if (phoneNumberAuthHelper != null) {
            phoneNumberAuthHelper.quitLoginPage();
        }
    }


}
