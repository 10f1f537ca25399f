/*
 * Sends the app's login and registration requests and turns successful replies into shared session
 * state. Each method builds a map of form values plus time, appid and a sign value. It serialises
 * the map to JSON with fastjson, passes the result through RequestUtils.aesEcb, and posts it
 * through ApiClient's loginAccount call to an endpoint taken from ApiPaths. The callbacks run
 * asynchronously and dismiss the loading dialog that was opened before the request. On code 1 most
 * paths copy the token, uid and verification flags into static AppConfig fields and SPUtils
 * storage, then report through a passed listener, KyzhLib's static listeners or dialogs.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tellerel.bingyue.beans.AccountLogin;
import com.tellerel.bingyue.beans.Code;
import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.init.PhoneSdk;
import com.tellerel.bingyue.listener.GuestLoginListener;
import com.tellerel.bingyue.listener.LoginListener;
import com.tellerel.bingyue.utils.ByLog;
import com.tellerel.bingyue.utils.DialogUtils;
import com.tellerel.bingyue.utils.RequestUtils;
import com.tellerel.bingyue.utils.SPUtils;
import com.tellerel.bingyue.utils.ToastUtils;
import com.tellerel.bingyue.utils.ValueUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiClient;
import app.api.ApiPaths;
import app.config.AppConfig;

/**
 * Static-only helper with no instance state, so every result flows through AppConfig statics,
 * SPUtils storage or the callbacks handed in.
 */
public class LoginHelper {

    /**
     * Requests a guest account for the configured channel, with a sign built from channelId and
     * appid only. A success leaves AppConfig untouched: the returned AccountLogin goes to
     * DialogUtils.showGuestLoginView together with the listener, and this method never calls the
     * listener itself. A network failure or a code other than 1 only shows a toast.
     */
    public static void guestLogin(Activity activity, GuestLoginListener listener) {
        DialogUtils.loadingStart(activity, "正在登录,请稍候......");
        Map<String, String> maps = new HashMap<>();
        maps.put("member_id", AppConfig.channelId);
        maps.put("time", RequestUtils.getTime());
        maps.put("appid", ValueUtils.getAppid(activity));
        maps.put("sign", RequestUtils.getHttpSign(AppConfig.channelId, ValueUtils.getAppid(activity)));
        // The map is serialised to JSON before encryption, so the key names put above are the
        // field names the endpoint receives.
        String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(maps));
        ApiClient.getApiService().loginAccount(ApiPaths.guestLoginPath, encrypted).enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                ToastUtils.showL(activity, t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                DialogUtils.dismissLoadingDialog();
                // Retrofit leaves body() null for non-2xx replies and for payloads the converter
                // could not read, so this single check covers both cases.
                if (response.body() == null) {
                    ToastUtils.showL(activity, "登录失败");
                    return;
                }
                Code<AccountLogin> code = response.body();
                // Code 1 is the only value treated as success; every other code shows the server's
                // message as a toast.
                if (response.body().code == 1) {
                    DialogUtils.showGuestLoginView(activity, response.body().data, listener);

                } else {
                    ToastUtils.showL(activity, code.message);
                }
            }
        });
    }

    /**
     * Logs in with an already known uid. Every outcome ends in exactly one listener.login call:
     * false on network failure, an empty body or a code other than 1, and true only after
     * AppConfig and SPUtils are updated.
     */
    public static void loginByUid(Activity activity, String uid, LoginListener listener) {
        DialogUtils.loadingStart(activity, "正在登录,请稍候......");
        Map<String, String> maps = new HashMap<>();
        maps.put("uid", uid);
        maps.put("time", RequestUtils.getTime());
        maps.put("appid", ValueUtils.getAppid(activity));
        maps.put("member_id", AppConfig.channelId);
        // The sign is built from uid and appid only; member_id is sent in the map but is not part
        // of the sign.
        maps.put("sign", RequestUtils.getHttpSign(uid, ValueUtils.getAppid(activity)));
        String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(maps));
        ApiClient.getApiService().loginAccount(ApiPaths.appLoginPath, encrypted).enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
                // The listener is called after the exception dialog is shown, so it runs while
                // that dialog is still up.
                listener.login(false);
            }

            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(activity, "登录失败");
                    listener.login(false);
                    return;
                }
                if (response.body().code == 1) {
                    AppConfig.token = response.body().data.token;
                    // The chained assignment gives loginToken and cachedToken the same token that
                    // AppConfig.token just received.
                    AppConfig.cachedToken = AppConfig.loginToken = response.body().data.token;
                    // Both verification flags come from idcard_verify and are true only when it
                    // equals 1; 0 or any other value makes both false.
                    AppConfig.idcardVerified = response.body().data.idcard_verify == 1;
                    AppConfig.realNameVerified = response.body().data.idcard_verify == 1;
                    AppConfig.uid = response.body().data.login_uid;
                    // small_num, the token and the uid are written to storage before
                    // listener.login(true), so a listener that reads SPUtils already sees the new
                    // values.
                    SPUtils spUtils = new SPUtils(activity);
                    AppConfig.userName = response.body().data.user_name;
                    AppConfig.smallNum = response.body().data.small_num;
                    spUtils.putInt(SPUtils.KYZH_SMALL_NUM, response.body().data.small_num);
                    spUtils.putString(SPUtils.KYZH_PRE_TOKEN, AppConfig.cachedToken);
                    spUtils.putString(SPUtils.KYZH_UID, AppConfig.uid);
                    listener.login(true);

                } else {
                    ByLog.showLog("Loginsss", "------++ss----sss---");
                    ToastUtils.showL(activity, response.body().message);
                    listener.login(false);
                }
            }
        });
    }

    /**
     * Checks the three fields locally, then registers and logs in with one request. Results go to
     * the static KyzhLib.accountListener rather than a passed-in listener. The activity is
     * finished after that listener is told, except when identity verification is still pending.
     */
    public static void registerAccount(Activity activity, String username, String password, String repassword) {
        // isEmpty is called directly on each argument, so all three must be non-null; an empty
        // value stops here with a toast and sends no request.
        if (username.isEmpty() || password.isEmpty() || repassword.isEmpty()) {
            ToastUtils.showL(activity, "请检查是否有未填写的项");
            return;
        }
        // TextUtils.equals compares the text, so two distinct String objects with the same
        // characters pass.
        if (!TextUtils.equals(password,repassword)){
            ToastUtils.showL(activity, "两次输入密码不一致");
            return;
        }
        DialogUtils.loadingStart(activity, "正在登录,请稍候......");
        Map<String, String> maps = new HashMap<>();
        maps.put("user_name", username);
        maps.put("passwd", password);
        maps.put("repasswd",repassword);
        maps.put("member_id", AppConfig.channelId);
        maps.put("time", RequestUtils.getTime());
        maps.put("appid", ValueUtils.getAppid(activity));
        // oaid is put as is here, whereas loginByPhone replaces a null oaid with an empty string.
        maps.put("oaid", AppConfig.oaid);
        // Both passwords are sent, and the sign takes username, password, repassword, appid and
        // channelId in that order.
        maps.put("sign", RequestUtils.getHttpSign(username, password, repassword, ValueUtils.getAppid(activity), AppConfig.channelId));
        String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(maps));
        ApiClient.getApiService().loginAccount(ApiPaths.registerPath, encrypted).enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);

            }

            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(activity, "登录失败");
                    return;
                }
                if (response.body().code == 1) {
                    AppConfig.token = response.body().data.token;
                    AppConfig.cachedToken = AppConfig.loginToken = response.body().data.token;
                    AppConfig.idcardVerified = response.body().data.idcard_verify == 1;
                    AppConfig.realNameVerified = response.body().data.idcard_verify == 1;
                    AppConfig.uid = response.body().data.login_uid;
                    SPUtils spUtils = new SPUtils(activity);
                    ToastUtils.showL(activity, "登录成功");
                    spUtils.putString(SPUtils.KYZH_PRE_TOKEN, AppConfig.cachedToken);
                    spUtils.putString(SPUtils.KYZH_UID, AppConfig.uid);
                    // With a non-empty token, an unverified account gets the verification dialog
                    // and returns before activity.finish, so the activity stays open for it. A
                    // verified account, and also an empty token, reach the success-or-error choice
                    // and then finish the activity.
                    if (!TextUtils.isEmpty(AppConfig.token)) {
                        if (!AppConfig.idcardVerified) {
                            DialogUtils.showVerify(activity, response.body().data.user_name, response.body().data.small_num);
                            return;
                        } else {
                            if (TextUtils.isEmpty(AppConfig.token)) {
                                KyzhLib.accountListener.error("登录失败");
                            } else {
                                KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                            }
                        }
                    } else {
                        // Within the empty-token branch this check is true, so accountListener
                        // receives the error.
                        if (TextUtils.isEmpty(AppConfig.token)) {
                            KyzhLib.accountListener.error("登录失败");
                        } else {
                            KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                        }
                    }
                    // Reached on every code-1 path except the unverified one, which returned
                    // above.
                    activity.finish();
                } else {
                    // A code other than 1 leaves AppConfig and storage unchanged and notifies no
                    // listener.
                    ToastUtils.showL(activity, response.body().message);

                }
            }
        });
    }

    /**
     * Logs in by phone, either with an SMS code or, when type is "auto", without one. The type
     * value decides both the validation and the login_type that is sent: "" requires code and
     * sessionId, "auto" skips those checks, and any other value sends nothing and shows nothing.
     * Results go to KyzhLib.accountListener and accountOneKeyListener, each checked for null
     * before use, and to dialogs.
     */
    public static void loginByPhone(Activity activity, String phone, String code, String sessionId,String type) {
        boolean canLogin = false;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showL(activity, "手机号不能为空");
            return;
        }
        // type.equals is called on the argument itself, so type must be non-null, while the other
        // strings go through TextUtils.isEmpty.
        if (type.equals("")) {
            // isLoggedIn records which path was taken, false for a code login and true for auto.
            // It is set before the request, so it keeps that value even if the request later
            // fails.
            AppConfig.isLoggedIn = false;
            // Example: if phone is set but code is empty, a code-required toast is shown and
            // canLogin stays false. If phone and code are set but sessionId is empty, the user is
            // asked to fetch a code first.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showL(activity, "验证码不能为空");
            } else if (TextUtils.isEmpty(sessionId)) {
                ToastUtils.showL(activity, "请获取验证码");
            } else {
                canLogin = true;
            }
        } else {
            if ("auto".equals(type)) {
                canLogin = true;
                AppConfig.isLoggedIn = true;
            }
        }

        if (canLogin) {
            DialogUtils.loadingStart(activity, "正在登录,请稍候......");
            Map<String, String> maps = new HashMap<>();
            maps.put("phone", phone);
            maps.put("code", code);
            maps.put("sessionid", sessionId);
            maps.put("member_id", AppConfig.channelId);
            maps.put("time", RequestUtils.getTime());
            maps.put("appid", ValueUtils.getAppid(activity));
            maps.put("login_type", type);
            // The sign takes phone, sessionId, code, appid and channelId in that order; login_type
            // and oaid are sent but are not part of the sign.
            maps.put("sign", RequestUtils.getHttpSign(phone, sessionId, code, ValueUtils.getAppid(activity), AppConfig.channelId));
            // fastjson leaves null values out by default, so a null oaid is replaced by an empty
            // string to keep the key in the JSON.
            if (AppConfig.oaid == null) {
                maps.put("oaid", "");
            } else {
                maps.put("oaid", AppConfig.oaid);
            }
            String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(maps));
            // This try covers only building and enqueuing the call; anything thrown later inside
            // onResponse is caught by the inner try.
            try {
                ApiClient.getApiService().loginAccount(ApiPaths.mobileLoginPath, encrypted).enqueue(new Callback<Code<AccountLogin>>() {
                    @Override
                    public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                        DialogUtils.dismissLoadingDialog();
                        DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
                    }

                    @Override
                    public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                        DialogUtils.dismissLoadingDialog();
                        // Any exception while applying the reply is logged and swallowed. The
                        // dismissal runs before this try, so the loading dialog is gone either
                        // way.
                        try {
                            if (response.body() == null) {
                                ToastUtils.showL(activity, "登录失败");
                                return;
                            }
                            if (response.body().code == 1) {
                                AppConfig.token = response.body().data.token;
                                AppConfig.cachedToken = AppConfig.loginToken = response.body().data.token;
                                AppConfig.idcardVerified = response.body().data.idcard_verify == 1;
                                AppConfig.realNameVerified = response.body().data.idcard_verify == 1;
                                SPUtils spUtils = new SPUtils(activity);
                                AppConfig.userName = response.body().data.user_name;
                                AppConfig.smallNum = response.body().data.small_num;
                                AppConfig.uid = response.body().data.login_uid;
                                ToastUtils.showL(activity, "登录成功");
                                spUtils.putString(SPUtils.KYZH_PRE_TOKEN, AppConfig.cachedToken);
                                spUtils.putString(SPUtils.KYZH_UID, AppConfig.uid);
                                spUtils.putInt(SPUtils.KYZH_SMALL_NUM, response.body().data.small_num);
                                // With a non-empty token, an unverified account sees only the
                                // verification dialog. A verified account gets the change-number
                                // dialog, the one-key success callback and
                                // PhoneSdk.dismissAuthPage. With an empty token, both listeners
                                // receive an error and the activity is finished.
                                if (!TextUtils.isEmpty(AppConfig.token)) {
                                    if (!AppConfig.idcardVerified) {
                                        DialogUtils.showVerify(activity, response.body().data.user_name, response.body().data.small_num);
                                    } else {
                                        if (TextUtils.isEmpty(AppConfig.token)) {
                                            if (KyzhLib.accountListener != null) {
                                                KyzhLib.accountListener.error("登录失败");
                                            }
                                            if (KyzhLib.accountOneKeyListener != null) {
                                                KyzhLib.accountOneKeyListener.error("登录失败");
                                            }
                                        } else {
                                            // Only accountOneKeyListener hears of success on this
                                            // path; accountListener is not called.
                                            DialogUtils.showChangeNumDialog(activity, AppConfig.userName, AppConfig.smallNum);
                                            if (KyzhLib.accountOneKeyListener != null) {
                                                KyzhLib.accountOneKeyListener.success(AppConfig.token, AppConfig.uid);
                                            }
                                            PhoneSdk.dismissAuthPage();
                                        }
                                    }
                                } else {
                                    if (KyzhLib.accountListener != null) {
                                        KyzhLib.accountListener.error("登录失败");
                                    }
                                    if (KyzhLib.accountOneKeyListener != null) {
                                        KyzhLib.accountOneKeyListener.error("登录失败");
                                    }
                                    activity.finish();
                                }
                            } else {
                                // A server rejection is logged with the server's message and shown
                                // to the user. No listener is called, and isLoggedIn keeps the
                                // value set before the request.
                                ByLog.showLog("LogingSds", response.body().message);
                                ToastUtils.showL(activity, response.body().message);
                            }

                        } catch (Exception e) {
                            ByLog.showLog("LogingSdsError", e.toString());
                        }
                    }
                });
            } catch (Exception e) {
                ByLog.showLog("phoneLogin", "调用" + e.toString());
            }


        }
    }

    /**
     * Logs in with a user name and password and reports through the passed LoginListener: false on
     * network failure, an empty body or a code other than 1, and true after AppConfig and SPUtils
     * are updated. It takes a Context rather than an Activity and sends no member_id; the sign
     * covers user name, password and appid.
     */
    public static void loginByPassword(Context context, String username, String password, LoginListener listener) {
        DialogUtils.loadingStart(context, "正在登录,请稍候......");
        Map<String, String> maps = new HashMap<>();
        maps.put("user_name", username);
        maps.put("passwd", password);
        maps.put("time", RequestUtils.getTime());
        maps.put("appid", ValueUtils.getAppid(context));
        maps.put("sign", RequestUtils.getHttpSign(username, password, ValueUtils.getAppid(context)));
        String encrypted = RequestUtils.aesEcb(JSONObject.toJSONString(maps));
        ApiClient.getApiService().loginAccount(ApiPaths.loginPath, encrypted).enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                // A network failure here shows no dialog or toast; the only effect is
                // listener.login(false).
                DialogUtils.dismissLoadingDialog();
                listener.login(false);
            }

            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                DialogUtils.dismissLoadingDialog();
                // An empty body is reported only through the listener, with no toast.
                if (response.body() == null) {
                    listener.login(false);
                    return;
                }
                Code<AccountLogin> code = response.body();
                if (code.code == 1) {
                    AppConfig.token = code.data.token;
                    AppConfig.cachedToken = AppConfig.loginToken = code.data.token;
                    SPUtils s = new SPUtils(context);
                    AppConfig.userName = code.data.user_name;
                    AppConfig.smallNum = code.data.small_num;
                    AppConfig.uid = code.data.login_uid;
                    AppConfig.idcardVerified = code.data.idcard_verify == 1;
                    AppConfig.realNameVerified = code.data.idcard_verify == 1;
                    // Storage is written after all AppConfig fields are set, and
                    // listener.login(true) comes last.
                    s.putString(SPUtils.KYZH_PRE_TOKEN, AppConfig.cachedToken);
                    s.putString(SPUtils.KYZH_UID, AppConfig.uid);
                    s.putInt(SPUtils.KYZH_SMALL_NUM, code.data.small_num);
                    listener.login(true);
                } else {
                    ToastUtils.showL(context, code.message);
                    listener.login(false);
                }
            }
        });
    }
}
