/*
 * Starts the SDK from the host application and keeps the float window in step with its activities.
 * init stores the application and the debug-toast flag in static fields, reads the channel and
 * author from the manifest, and registers the device-identifier library. It then starts an
 * asynchronous OAID lookup and requests the SDK config for the package name. The data string from
 * that config is passed to PhoneSdk.init as the phone-login secret. Lifecycle callbacks record
 * created activities in finishActivitys and, for activities not in activitys, open the float
 * window on resume once a login token exists and close it on pause or stop.
 */
package com.tellerel.bingyue.init;

import app.config.AppConfig;
import app.floatwindow.FloatWindowManager;
import app.api.ApiClient;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.tellerel.bingyue.beans.Code;
import com.tellerel.bingyue.floatview.FloatView;
import com.tellerel.bingyue.ui.usercenter.ball.KyzhBallActivity;
import com.tellerel.bingyue.utils.ByLog;
import com.tellerel.bingyue.utils.ManifestUtil;
import com.tellerel.bingyue.utils.ToastUtils;
import com.mobile.auth.gatewayauth.LoginAuthActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KyzhSdk {
    /**
     * Set by init and read by initOaid, initSecretInfo and the lifecycle callbacks as their
     * context, so it is null until init runs.
     */
    public static Application Kyzhcontext;//游戏的application传入
    /**
     * Activities in this list are skipped by the float-window handling in the lifecycle callbacks
     * and are removed from it when destroyed.
     */
    public static ArrayList<Activity> activitys = new ArrayList<>();
    /**
     * Only the two toasts in initSecretInfo check this flag; the exception toast in
     * onActivityResumed is shown whatever its value.
     */
    private static boolean showDebugToasts = false;
    /**
     * Every created activity is recorded once and dropped again when it is destroyed.
     */
    public static ArrayList<Activity> finishActivitys = new ArrayList<>();
    private final String TAG = "KyzhSdkPhone";

    /**
     * sdk 初始化
     *
     * @param Kyzhcontext 游戏的 application
     * @param showDebugToasts 是否显示提示吐司，调试用
     */
    public static void init(final Application Kyzhcontext, final boolean showDebugToasts) {
        // Both fields are assigned first because initOaid and initSecretInfo read the static
        // Kyzhcontext, not this parameter.
        KyzhSdk.showDebugToasts = showDebugToasts;//是否显示吐司
        KyzhSdk.Kyzhcontext = Kyzhcontext;
        // The channel read from the manifest is stored as the channel id sent with requests, so a missing
        // or wrong manifest entry changes the channel they name.
        AppConfig.channelId = ManifestUtil.getChannel(KyzhSdk.Kyzhcontext);//渠道名称
        // Registered before initOaid, which queries DeviceIdentifier with the same application.
        DeviceIdentifier.register(Kyzhcontext);
        initOaid();
        initSecretInfo();
        AppConfig.author = ManifestUtil.getAuthor(KyzhSdk.Kyzhcontext);
        // The callbacks fire for every activity of the host application created after this call,
        // the SDK's own pages included.
        Kyzhcontext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The contains check keeps each activity instance in the list at most once.
                if (!finishActivitys.contains(activity)) {
                    finishActivitys.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activitys.contains(activity)) {
                }
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                try {
                    if (!activitys.contains(activity)) {
                        // The float window is shown only once a login token is set; before that,
                        // resuming an activity does nothing.
                        if (!TextUtils.isEmpty(AppConfig.loginToken)) {
                            Log.e("TAG", "弹窗测试:onActivityResumed2");
                            // Makes the float view visible and restarts auto-hide on an existing
                            // float window before the window is opened on this activity.
                            FloatView.getInstance(activity).setVisibility(View.VISIBLE);
                            if (FloatWindowManager.floatWindow != null) {
                                FloatWindowManager.floatWindow.scheduleAutoHide();
                            }
                            // The listener is replaced on each qualifying resume, so a click
                            // starts KyzhBallActivity from the activity resumed most recently.
                            FloatWindowManager.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.startActivity(new Intent(activity, KyzhBallActivity.class));
                                }
                            });
                            FloatWindowManager.open(activity);
                            Log.e("TAG", "弹窗测试:onActivityResumed3");
                        }
                    }
                } catch (Exception e) {
                    // Any exception while showing the float window ends in a long toast with its
                    // text instead of leaving the callback.
                    ToastUtils.showL(Kyzhcontext, "kyzhSdk" + e.toString(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!activitys.contains(activity)) {
                    //隐藏悬浮窗
                    FloatWindowManager.close(1);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!activitys.contains(activity)) {
                    //隐藏悬浮窗
                    if (!(activity instanceof LoginAuthActivity)) {
                        FloatWindowManager.close(1);
                    }


                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                //销毁时移除该栈
                if (activitys.contains(activity)) {
                    activitys.remove(activity);
                }
                // ArrayList.remove returns false for an absent activity, so no contains check is
                // needed here.
                finishActivitys.remove(activity);
            }
        });
    }

    /**
     * 获取 oaid。
     */
    private static void initOaid() {
        // The results of these two calls are not used; the stored OAID comes only from the
        // callback below.
        DeviceID.supportedOAID(Kyzhcontext);
        DeviceIdentifier.getOAID(Kyzhcontext);
        // Result arrives in a callback, so AppConfig.oaid stays unset until it fires, and
        // stays unset if it fails.
        DeviceID.getOAID(Kyzhcontext, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                //打印并保存OAID
                ByLog.showLog("bolanqiu", oaid.trim());
                AppConfig.oaid = oaid.trim();
            }

            @Override
            public void onOAIDGetError(Exception e) {
                //获取失败
                ByLog.showLog("bolanqiu", "获取失败" + e.toString());
            }
        });
    }


    private static void initSecretInfo() {
        String packageName = Kyzhcontext.getPackageName();
        // With no package name no config request is sent, so PhoneSdk.init never runs and
        // PhoneSdk.getLoginToken falls back to account login.
        if (packageName == null) {
            return;
        }
        ByLog.showLog("KzSdkName", "" + packageName);
        try {
            // The request is asynchronous: init returns before any reply, so phone login becomes
            // available only after onResponse runs.
            ApiClient.getApiService().getSdkConfig(packageName).enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, final Response<Code<String>> response) {
                    //数据返回后开始初始化手机号登录
                    if (response.body() != null && !TextUtils.isEmpty(response.body().data)) {
                        if (showDebugToasts)
                            ToastUtils.showL(Kyzhcontext, "信息是否成功" + response.body().code, Toast.LENGTH_LONG);
                        ByLog.showLog("PhoneSd", "拿到数据了");
                        PhoneSdk.init(Kyzhcontext, response.body().data);
                    }

                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    //请求失败
                    if (showDebugToasts)
                        ToastUtils.showL(Kyzhcontext, "包名格式不正确,请联系客服" + t.toString(), Toast.LENGTH_LONG);
                    ByLog.showLog("getPhoneSecretInfo:  ", "" + t.toString());
                }

            });
        } catch (Exception e) {
            // Only exceptions thrown while building or enqueuing the call land here; network
            // errors go to onFailure.
            ByLog.showLog("getPhoneSecretInfo:  ", "请求崩了 ：" + e.toString());
        }

    }


}
