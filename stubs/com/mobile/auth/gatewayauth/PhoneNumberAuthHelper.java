// Stand-in for the carrier one-key login SDK's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth),
// with only the members PhoneSdk calls. No carrier is reachable here, so no auth page is shown and
// every token request answers onTokenFailed on the main thread.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {
    // Failure code other than 700000 (user cancel), so PhoneSdk falls back to the account login.
    private static final String NO_CARRIER_CODE = "600008";
    private static final String NO_CARRIER_MSG = "无法连接运营商网络";
    private static PhoneNumberAuthHelper instance;

    private final Reporter reporter = new Reporter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TokenResultListener tokenResultListener;

    private PhoneNumberAuthHelper() {
    }

    /**
     * One helper per process; each call hands it the latest listener.
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.tokenResultListener = listener;
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    /**
     * The secret is ignored here.
     */
    public void setAuthSDKInfo(String secret) {
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every prefetch fails with an empty vendor, whatever the timeout.
                listener.onTokenFailed("", NO_CARRIER_MSG);
            }
        });
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void setProtocolChecked(boolean checked) {
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void userControlAuthPageCancel() {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    /**
     * Answers after the caller returns (posted to the main Looper), as the real SDK does, so the
     * caller's loading dialog is shown before the failure dismisses it.
     */
    public void getLoginToken(Context context, int timeout) {
        // The listener is read at call time, so a later getInstance listener does not receive this
        // answer.
        final TokenResultListener listener = tokenResultListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("{\"code\":\"" + NO_CARRIER_CODE + "\",\"msg\":\"" + NO_CARRIER_MSG + "\"}");
            }
        });
    }

    public void quitLoginPage() {
    }

    public static class Reporter {
        public void setLoggerEnable(boolean enable) {
        }
    }
}
