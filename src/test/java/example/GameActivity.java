/*
 * Runs the SDK's host side: onCreate calls KyzhLib.init and calls KyzhLib.startLogin only from the
 * init success callback, so login is never started unless init has succeeded; every callback just
 * prints its outcome to standard output.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.listener.AccountListener;
import com.tellerel.bingyue.listener.InitListener;

/**
 * The example game's activity: it does the host's part, init and then the login screen, and
 * prints every callback the SDK gives it.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The strings 1001 and YOUR_APP_KEY are the same values PlatformServer holds as GAME_ID
        // and APP_KEY, which its per-game answers and signature checks compare against.
        KyzhLib.init(this, "1001", "YOUR_APP_KEY", "1", true, false, new InitListener() {
            @Override
            public void success() {
                System.out.println("init: success");
                KyzhLib.startLogin(true, new AccountListener() {
                    @Override
                    public void success(String token, String uid) {
                        System.out.println("login: token " + token + ", uid " + uid);
                    }

                    @Override
                    public void error(String s) {
                        System.out.println("login: error " + s);
                    }
                });
            }

            @Override
            public void error() {
                System.out.println("init: error");
            }
        });
    }
}
