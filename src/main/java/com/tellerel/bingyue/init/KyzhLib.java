/*
 * Static entry point that a host app calls for init, login, payment, logout, account deletion,
 * real-name and face checks, role upload and floating-ball control. All state is static: the
 * context stored by init, listener fields that each call overwrites, and AppConfig values such as
 * loginToken and uid, whose emptiness decides login state. init must run before startLogin,
 * showVerifyDialog's unverified path and the no-argument openFloatingView, because they use the
 * stored context. Several entry points are gated by DoubleClickUtile.doubleCheck() and do nothing
 * when it returns false. Results come back through listener callbacks, not return values.
 */
package com.tellerel.bingyue.init;

import app.api.ApiPaths;
import app.auth.ApiActions;
import app.auth.SdkInitializer;
import app.config.AppConfig;
import app.floatwindow.FloatWindowManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tellerel.bingyue.listener.AccountListener;
import com.tellerel.bingyue.listener.AccountOneKeyListener;
import com.tellerel.bingyue.listener.BooleanListener;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.listener.GuestLoginListener;
import com.tellerel.bingyue.listener.InitListener;
import com.tellerel.bingyue.listener.KyzhFaceListener;
import com.tellerel.bingyue.listener.LogoutListener;
import com.tellerel.bingyue.listener.PayListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.listener.UserInfoListener;
import com.tellerel.bingyue.ui.browser.BrowserActivity;
import com.tellerel.bingyue.ui.customs.WebActivity;
import com.tellerel.bingyue.ui.login.KyzhLoginActivity;
import com.tellerel.bingyue.ui.usercenter.ball.KyzhBallActivity;
import com.tellerel.bingyue.ui.usercenter.pay.KyzhPayActivity;
import com.tellerel.bingyue.utils.DialogUtils;
import com.tellerel.bingyue.utils.DoubleClickUtile;
import com.tellerel.bingyue.utils.SPUtils;
import com.tellerel.bingyue.utils.ToastUtils;

public class KyzhLib {

    /**
     * Set by init from its Activity argument. startLogin and the no-argument openFloatingView use
     * it directly, and showVerifyDialog casts it to Activity, so calling them before init throws
     * NullPointerException.
     */
    public static Context context;


    /**
     * Stores appId, appKey, channel and the context, then loads config through SdkInitializer. The
     * outcome reaches listener only through checkUpdate's error callback: configLoaded true gives
     * success(), false gives error(). When checkUpdate calls success(), the update dialog is shown
     * and listener gets no callback. showLoading and showPack are unboxed, so passing null throws
     * NullPointerException.
     */
    public static void init(Activity context, String appId, String appKey, String channel, Boolean showLoading, Boolean showPack, InitListener listener) {
        // When doubleCheck() returns false, the whole call is skipped and listener is never
        // called.
        if (DoubleClickUtile.doubleCheck()) {
            KyzhLib.context = context;
            AppConfig.appId = appId;
            Log.e("TAG", "init: " + context.getRequestedOrientation());
            AppConfig.appKey = appKey;
            AppConfig.channel = channel;
            SPUtils spUtils = new SPUtils(context);
            if (KyzhLib.context != null) {
                if (showLoading) {
                    DialogUtils.loadingStart(context, "正在初始化,请稍后......");
                }

                SdkInitializer.initConfig(new BooleanListener() {
                    @Override
                    public void result(Boolean configLoaded) {
                        // The float ball icon is loaded whether or not config loaded.
                        SdkInitializer.loadFloatBallIcon();
                        // 首次启动时先弹出用户协议，再检查更新
                        if (showPack && !spUtils.getBoolean(SPUtils.KYZH_FIRSTSHOW, false)) {
                            DialogUtils.showPactDialog(context, new EmptyListener() {
                                @Override
                                public void notice() {
                                    SdkInitializer.checkUpdate(context, new InitListener() {
                                        @Override
                                        public void error() {
                                            if (configLoaded) {
                                                listener.success();
                                            } else {
                                                listener.error();
                                            }
                                        }

                                        @Override
                                        public void success() {
                                            DialogUtils.showUpApp(context);
                                        }
                                    });
                                }
                            });
                        } else {
                            SdkInitializer.checkUpdate(context, new InitListener() {
                                @Override
                                public void error() {
                                    if (configLoaded) {
                                        listener.success();
                                    } else {
                                        listener.error();
                                    }
                                }

                                @Override
                                public void success() {
                                    DialogUtils.showUpApp(context);
                                }
                            });
                        }
                    }
                });

            } else {
                listener.error();
            }
        }
    }


    /**
     * 公告
     */
    public static void showNotice(Activity activity, EmptyListener noticeOnClickListener) {
        if (DoubleClickUtile.doubleCheck()) {
            DialogUtils.showGongGaoDialog(activity, noticeOnClickListener);
        }
    }

    /**
     * 用户协议
     */

    public static void showPrivacyPolicy(Activity context, EmptyListener privacy) {
        if (DoubleClickUtile.doubleCheck()) {
            DialogUtils.showPactDialog(context, privacy);
        }
    }

    /**
     * 显示退出框
     */
    public static void showExitAppDialog(Activity context, int type, EmptyListener exitAppListener) {
        // Not gated by doubleCheck, unlike showNotice and showPrivacyPolicy; type is passed
        // through unchanged.
        DialogUtils.showExitAppDialog(context, type, exitAppListener);
    }


    /**
     * 实名认证弹框
     */
    public static void showVerifyDialog(Activity context, KyzhFaceListener keepFaceListener) {
        // A non-empty AppConfig.loginToken counts as logged in.
        if (DoubleClickUtile.doubleCheck()) {
            if (!TextUtils.isEmpty(AppConfig.loginToken)) {
                if (!AppConfig.realNameVerified) {
                    // Uses the static KyzhLib.context cast to Activity, not the context argument.
                    // keepFaceListener is not stored on this path.
                    DialogUtils.showVerify((Activity) KyzhLib.context, AppConfig.userName, AppConfig.smallNum);
                } else {
                    // Replaces any listener stored earlier, before the token request starts.
                    facelisteners = keepFaceListener;
                    ApiActions.loadFaceToken(context, new StringListener() {
                        @Override
                        public void token(String token) {
                            // A null or empty token ends the flow with no page, toast or callback.
                            if (!TextUtils.isEmpty(token)) {
                                WebActivity.launchFaceVerify(context, "人脸识别", token);
                            }
                        }
                    });
                }
            } else {
                ToastUtils.showL(context, "请先登录");
            }
        }
    }


    /**
     * 登陆回调
     */
    public static AccountListener accountListener;

    /**
     * 自定义登陆
     */
    public static void startLogin(Boolean showswitching, AccountListener listener) {
        // The listener is kept in a static field rather than sent with the Intent, so a second
        // call replaces the first caller's listener.
        accountListener = listener;
        // Starts from the static context stored by init, not from an argument.
        context.startActivity(new Intent(context, KyzhLoginActivity.class));
    }

    /**
     * 一键登陆
     */
    public static AccountOneKeyListener accountOneKeyListener;

    public static void startOneKeyLogin(Activity context, AccountOneKeyListener listener) {
        // Stored before the token request, so a later call replaces the listener of an earlier
        // one.
        accountOneKeyListener = listener;
        PhoneSdk.getLoginToken(context, 8000, true);
    }


    /**
     * Examples: uid "" makes ApiActions.loadUserInfo answer the listener; uid "42" gives
     * success("42") at once; uid null gives success(null) at once, with no request.
     */
    public static void getUserInfo(UserInfoListener userInfoListener) {
        String uid = AppConfig.uid;
        // The server is queried only when uid is non-null and empty. Otherwise the cached
        // value is returned, and that value may be null.
        if (uid != null && uid.isEmpty()) {
            ApiActions.loadUserInfo(userInfoListener);
        } else {
            userInfoListener.success(AppConfig.uid);
        }
    }

    /**
     * 游戏角色信息的上传
     */
    public static void pushRoleInfo(String roleName, String charId, String level, String power, String serverId, String serverName, GuestLoginListener uploadListener) {
        // Resolves the uid first and uploads with it; an error from the lookup goes to
        // uploadListener.error and no upload is attempted.
        getUserInfo(new UserInfoListener() {
            @Override
            public void success(String uid) {
                ApiActions.uploadRoleInfo(uid, roleName, charId, level, power, serverId, serverName, uploadListener);
            }

            @Override
            public void error(String error) {
                uploadListener.error(error);
            }
        });
    }


    /**
     * 登陆状态回调
     */
    public static void getLoginStatus(AccountListener listener) {
        // AppConfig.loginToken serves as the login token and AppConfig.uid as the uid. An empty
        // token is reported as logged out.
        String token = AppConfig.loginToken;
        String uid = AppConfig.uid;
        if (TextUtils.isEmpty(token)) {
            listener.error("token为空,请重新登录");
        } else {
            listener.success(token, uid);
        }
    }


    /**
     * Set by startPay and read through getPayListener; it is replaced even when startPay then
     * rejects the call because no one is logged in.
     */
    private static PayListener payListener;

    public static PayListener getPayListener() {
        return payListener;
    }


    /**
     * 支付
     */
    public static void startPay(Activity context, String orderId, String serverId, String money, String characterId, String extrasParams, PayListener listener) {
        if (DoubleClickUtile.doubleCheck()) {
            payListener = listener;
            // Login is judged only by a non-empty loginToken; when it is empty, the listener gets
            // an error and no activity starts.
            if (TextUtils.isEmpty(AppConfig.loginToken)) {
                listener.error("您暂未登录,请先登录");
            } else {
                Intent intent = new Intent(context, KyzhPayActivity.class);
                // Extras use the keys orderid, server, money, extinfo and charid; serverId and
                // characterId travel under server and charid.
                intent.putExtra("orderid", orderId);
                intent.putExtra("server", serverId);
                intent.putExtra("money", money);
                intent.putExtra("extinfo", extrasParams);
                intent.putExtra("charid", characterId);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 登出
     */
    public static LogoutListener logoutListener;

    /**
     * Only stores the listener in the static logoutListener field; nothing in this class calls
     * that field.
     */
    public static void setChangeAmountListener(LogoutListener listener) {
        logoutListener = listener;
    }

    /**
     * Notifies the listener passed in, not the static logoutListener. Clearing loginToken makes every
     * later login check fail.
     */
    public static void logOut(LogoutListener logoutListener) {
        // Set to empty strings rather than null, so afterwards getUserInfo takes its server branch
        // and getLoginStatus reports an error.
        AppConfig.loginToken = "";
        AppConfig.uid = "";
        AppConfig.cachedToken = "";
        FloatWindowManager.close(0);
        logoutListener.success();
    }

    /**
     * Set by showVerifyDialog just before it requests a face token.
     */
    public static KyzhFaceListener facelisteners;

    public static void LogoffAmount(GuestLoginListener listener) {
        // Only stores the listener in logofflistener; nothing in this class calls it.
        logofflistener = listener;
    }

    public static GuestLoginListener logofflistener;


    /**
     * 账号注销页
     */
    public static void goLogoOffPage(Activity context) {
        if (DoubleClickUtile.doubleCheck()) {
            if (!TextUtils.isEmpty(AppConfig.loginToken)) {
                // The page URL is userDeletePath followed directly by loginToken, with no separator
                // added.
                BrowserActivity.start(context, "账号注销", ApiPaths.userDeletePath + AppConfig.loginToken);
            } else {
                ToastUtils.showL(context, "请先登录");
            }
        }
    }

    public static void openFloatingView(Activity activity) {
        Log.e("弹窗测试", "手动开启开启悬浮球");
        // Installed before open; each tap starts KyzhBallActivity from the activity given here,
        // which the listener keeps a reference to.
        FloatWindowManager.setListener(new View.OnClickListener() {//悬浮点击事件
            @Override
            public void onClick(View v) {
                Log.e("弹窗测试", "手动开启开启悬浮球2");
                activity.startActivity(new Intent(activity, KyzhBallActivity.class));
            }
        });

        FloatWindowManager.open(activity);
    }

    public static void closeFloatingView(Activity activity) {
        Log.e("弹窗测试", "隐藏浮窗");
        // Makes the same FloatWindowManager.close(0) call as logOut.
        FloatWindowManager.close(0);
    }

    public static void openFloatingView() {
        // Casts the static context to Activity, so init must have run with the activity that
        // should host the ball.
        openFloatingView((Activity) context);
        Log.e("弹窗测试", "弹窗测试LOGE ");
        System.out.println("弹窗测试sout");
        ToastUtils.showL(context, "弹窗测试Toast");
    }

}
