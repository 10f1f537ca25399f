package example;

import android.app.Application;

import com.tellerel.bingyue.init.KyzhSdk;

import app.config.AppConfig;

/**
 * The example game's Application: it starts the SDK as a game does. The stand-in answers only
 * plain HTTP, so the platform address that KyzhLib.init sets later is set here first.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before KyzhSdk.init, so nothing the SDK sends from there goes to another
        // address.
        AppConfig.baseUrl = "http://api.sdk-service.example";
        KyzhSdk.init(this, false);
    }
}
