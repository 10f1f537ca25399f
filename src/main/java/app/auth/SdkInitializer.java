/*
 * Startup calls made before login. initConfig sets AppConfig.baseUrl and signKey, either from
 * fixed local values or from a separate authorisation service. The other methods read the app's
 * version code, check whether a changed app name should switch to an H5 address, and load the
 * float-ball icon and an announcement. These requests send AppConfig.appId and channelId through
 * ApiClient and report through listeners or static fields such as h5Url and AppConfig.isShowFloat.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tellerel.bingyue.beans.Author;
import com.tellerel.bingyue.beans.Code;
import com.tellerel.bingyue.beans.UpDataBean;
import com.tellerel.bingyue.listener.BooleanListener;
import com.tellerel.bingyue.listener.InitListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.utils.DialogUtils;
import com.tellerel.bingyue.utils.SPUtils;
import com.tellerel.bingyue.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.api.ApiClient;
import app.api.ApiPaths;
import app.api.ApiService;
import app.config.AppConfig;

public class SdkInitializer {

    /**
     * When true, initConfig skips the network and uses the fixed base URL and key.
     */
    public static boolean useLocalConfig = true;
    /**
     * Empty until checkUpdate finds that the stored app name differs from the server's, at which
     * point it takes the server's aurl_h5.
     */
    public static String h5Url = "";

    /**
     * Returns the version code as a decimal string, or an empty string if the package is not
     * found. From API 28 (P) onward it uses getLongVersionCode, where the int versionCode is
     * deprecated.
     */
    public static String getVersionCode(Context context) {
        PackageManager manager;
        PackageInfo info = null;
        String versionCode = "";
        manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = info.getLongVersionCode() + "";
            } else {
                versionCode = info.versionCode + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void loadFloatBallIcon() {
        ApiClient.getApiService().getFloatBallIcon(ApiPaths.floatBallPath, AppConfig.appId, AppConfig.channelId).enqueue(new Callback<Code<String>>() {
            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                // A failure still sets isShowFloat to true and leaves floatBallIcon at its
                // previous value.
                AppConfig.isShowFloat = true;
            }

            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                // An empty body changes nothing, and codes other than 0 or 1 also leave both
                // fields untouched.
                if (response.body() == null) return;
                if (response.body().code == 1) {
                    AppConfig.floatBallIcon = response.body().data;
                    AppConfig.isShowFloat = true;
                } else if (response.body().code == 0) {
                    AppConfig.isShowFloat = true;
                }
            }
        });
    }

    public static void loadAnnouncement(Activity activity, StringListener listener) {
        ApiClient.getApiService().getAnnouncement(ApiPaths.announcementPath, AppConfig.appId, AppConfig.channelId).enqueue(new Callback<Code<String>>() {
            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                // The listener always gets exactly one token call: the announcement text on code 1
                // and null in every other case.
                listener.token(null);
            }

            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                if (response.body() == null) {
                    listener.token(null);
                } else if (response.body().code == 1) {
                    listener.token(response.body().data);
                } else {
                    ToastUtils.showL(activity, response.body().message);
                    listener.token(null);
                }
            }
        });
    }

    /**
     * The request sends the stored version rather than the current one, so the first run sends an
     * empty string.
     */
    public static void checkUpdate(Context context, InitListener listener){
        String versionCode = getVersionCode(context);
        SPUtils spUtils = new SPUtils(context);
        String savedVersionCode = spUtils.getString(SPUtils.KYZH_VERSION, "");
        ApiClient.getApiService().checkUpdate(ApiPaths.gameUpdatePath, AppConfig.appId, AppConfig.channelId, savedVersionCode).enqueue(new Callback<UpDataBean>() {
            @Override
            public void onFailure(Call<UpDataBean> call, Throwable t) {
                listener.error();
            }

            @Override
            public void onResponse(Call<UpDataBean> call, Response<UpDataBean> response) {
                if (response.body() == null){
                    listener.error();
                } else {
                    // On the first run the current version is stored. After an upgrade the stored
                    // app name is cleared and the version is updated, so the app-name comparison
                    // below starts over.
                    if (TextUtils.isEmpty(savedVersionCode)){
                        spUtils.putString(SPUtils.KYZH_VERSION, versionCode);
                    } else {
                        if (!TextUtils.equals(versionCode, savedVersionCode)){
                            // 更新之后，清除app name
                            spUtils.putString(SPUtils.KYZH_APPNAME, "");
                            spUtils.putString(SPUtils.KYZH_VERSION, versionCode);
                        }
                    }

                    String appName = spUtils.getString(SPUtils.KYZH_APPNAME, "");
                    // Example: an empty stored name saves the server's name and calls error(). A
                    // stored "A" with server "A" calls error(). A stored "A" with server "B" sets
                    // h5Url and calls success(). In that last case the stored name is not
                    // replaced, so every later launch with the same reply succeeds again.
                    if (TextUtils.isEmpty(appName)){
                        // 初次
                        spUtils.putString(SPUtils.KYZH_APPNAME, response.body().app_name);
                        listener.error();
                    } else {
                        if (!TextUtils.equals(appName, response.body().app_name)){
                            h5Url = response.body().aurl_h5;
                            listener.success();
                        } else {
                            listener.error();
                        }
                    }

                }
            }
        });
    }

    /**
     * Both paths dismiss the loading dialog before calling listener.result, and each path calls it
     * exactly once.
     */
    public static void initConfig(BooleanListener listener) {
        if (useLocalConfig) {
            AppConfig.baseUrl = "http://api.sdk-service.example";
            AppConfig.signKey = "YOUR_APP_KEY";
            DialogUtils.dismissLoadingDialog();
            listener.result(true);
            return;
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();
        // A separate Retrofit instance with 60-second timeouts and its own fixed base URL is built
        // on each call, independent of ApiClient.
        ApiService service = new Retrofit.Builder()
                .baseUrl("http://db.sdk-auth.example/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
        service.loginAuthor(AppConfig.author).enqueue(new Callback<Author>() {
            @Override
            public void onFailure(Call<Author> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                listener.result(false);
            }

            @Override
            public void onResponse(Call<Author> call, Response<Author> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    listener.result(false);
                    return;
                }
                Author author = response.body();
                // On code 1 the server's url and app_android fields become baseUrl and signKey.
                // Any other code, or an empty body, leaves them unchanged and reports false.
                if (author.code == 1) {
                    AppConfig.baseUrl = author.url;
                    AppConfig.signKey = author.app_android;
                    listener.result(true);
                } else {
                    listener.result(false);
                }
            }
        });

    }
}
