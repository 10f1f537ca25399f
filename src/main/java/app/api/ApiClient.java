package app.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.config.AppConfig;

/**
 * Hands out the ApiService for AppConfig.baseUrl as it is at the call, since SdkInitializer.initConfig
 * changes it after start; callbacks are posted to the main Looper, where the SDK's toasts and
 * dialogs must run.
 */
public class ApiClient {
    /**
     * The service is rebuilt whenever the normalized URL differs from the last one built, so a
     * change to AppConfig.baseUrl takes effect on the next call.
     */
    private static String cachedUrl;
    private static ApiService apiService;

    /**
     * Synchronized so two threads cannot both build a service and leave cachedUrl and apiService
     * out of step.
     */
    public static synchronized ApiService getApiService() {
        String url = AppConfig.baseUrl;
        // Retrofit takes a base URL only when it ends in '/'
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (apiService == null || !url.equals(cachedUrl)) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .build();
            Handler handler = new Handler(Looper.getMainLooper());
            apiService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(handler::post)
                    .build()
                    .create(ApiService.class);
            // Stored with the trailing '/', so a base given with or without the slash reuses one
            // service.
            cachedUrl = url;
        }
        return apiService;
    }
}
