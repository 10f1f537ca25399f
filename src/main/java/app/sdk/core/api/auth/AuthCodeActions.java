/*
 * Sends the SMS code request and fetches the country-code list through ApiClient's service, and
 * reports results through the caller's listener. Retrofit callbacks run on the main Looper, so
 * toasts and dialogs are shown in them directly. sendPhoneCode signs phone, country code,
 * timestamp and type, and hands back a session id that the phone login later sends with the typed
 * code.
 */
package app.sdk.core.api.auth;

import android.app.Activity;

import com.tellerel.bingyue.beans.Code;
import com.tellerel.bingyue.beans.Codes;
import com.tellerel.bingyue.beans.PhoneCode;
import com.tellerel.bingyue.listener.CountryNumListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.utils.DialogUtils;
import com.tellerel.bingyue.utils.RequestUtils;
import com.tellerel.bingyue.utils.ToastUtils;

import app.api.ApiClient;
import app.api.ApiPaths;
import app.config.AppConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 短信验证码与国家区号
 */
public class AuthCodeActions {
    // 验证码类型
    public static final int LOGIN = 1;
    public static final int BIND_PHONE = 2;
    public static final int UNBIND_PHONE = 3;
    public static final int RESET_PASSWORD = 4;

    /**
     * 发送短信验证码，成功后回调 sessionId
     */
    public static void sendPhoneCode(Activity activity, String phone, String countryCode, int type, StringListener l) {
        // An empty phone stops here, before any dialog or request; phone must not be null, since
        // isEmpty is called on it.
        if (phone.isEmpty()) {
            ToastUtils.showL(activity, "手机号不能为空");
            return;
        }
        DialogUtils.loadingStart(activity, "正在发送验证码......");
        String time = RequestUtils.getTime();
        // The parts are joined in this order before the app key is appended, with type as its
        // decimal text, e.g. LOGIN adds "1".
        String sign = RequestUtils.getHttpSign(phone, countryCode, time, String.valueOf(type));
        ApiClient.getApiService().sendPhoneCode(ApiPaths.sendSmsPath, phone, countryCode, time, type, sign).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                // Retrofit gives a null body for a non-2xx status or an unparsable reply; only a
                // failure toast follows, and the dialog is already closed.
                if (response.body() == null) { ToastUtils.showL(activity, "发送失败"); return; }
                ToastUtils.showL(activity, response.body().message);
                // Only code 1 is success; other codes still toast the server message but never
                // call the listener.
                if (response.body().code == 1) l.token(response.body().data);
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                // A network or conversion failure shows the exception text in a dialog, and the
                // listener is not called.
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * 获取国家区号列表
     */
    public static void loadCountryNumbers(Activity activity, CountryNumListener l) {
        // No loading dialog here; the token sent is AppConfig.token as it is at this call.
        ApiClient.getApiService().getPhoneCodes(ApiPaths.countryNumPath, AppConfig.token).enqueue(new Callback<Codes<PhoneCode>>() {
            @Override
            public void onResponse(Call<Codes<PhoneCode>> call, Response<Codes<PhoneCode>> response) {
                if (response.body() == null) { ToastUtils.showL(activity, "获取区号失败"); return; }
                // Only code 1 delivers the list; any other code shows the server message instead.
                if (response.body().code == 1) {
                    l.getNumData(response.body().data);
                } else {
                    ToastUtils.showL(activity, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Codes<PhoneCode>> call, Throwable t) {
                DialogUtils.showExceptionDialog(activity, "UnKnown", t.toString(), null);
            }
        });
    }
}
