/*
 * Login screen that wires password login, registration, SMS code, phone login, guest login and
 * password reset to LoginHelper and AuthCodeActions. A successful code request stores its session
 * id in a field, and the phone-login button later sends it with the typed code, so the code must
 * be requested first on this same screen. Successful password, uid and guest logins go through
 * afterLogin. On start, a saved token is checked quietly, and if the ball data loads, a prompt
 * offers to log in again with the saved uid.
 */
package com.tellerel.bingyue.ui.login;

import app.auth.ApiActions;
import app.auth.LoginHelper;
import app.config.AppConfig;
import app.sdk.core.api.auth.AuthCodeActions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.BallInfo;
import com.tellerel.bingyue.listener.BallListener;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.listener.GuestLoginListener;
import com.tellerel.bingyue.listener.LoginListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.ui.usercenter.password.KyzhChangePasswordActivity;
import com.tellerel.bingyue.utils.ByLog;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.DialogUtils;
import com.tellerel.bingyue.utils.MyCountDownTimer;
import com.tellerel.bingyue.utils.SPUtils;

/**
 * 登录页：账号密码、注册、手机验证码、游客登录，以及上次登录的账号。
 */
public class KyzhLoginActivity extends KyzhBaseActivity {
    /**
     * These are found in onCreate, and the listeners read them on each click, so they must be set
     * before setListeners runs.
     */
    public EditText accountInput, accountPasswordInput, registerInput, registerPasswordInput, registerPassword2Input, phoneInput, phoneCodeInput;
    public TextView countryNumView, getCodeView;
    /**
     * Stays empty until a code is sent successfully; a phone login before that sends an empty
     * session id.
     */
    public String sessionId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by their resource names through CPResourceUtil, so
        // every name used here must exist in the layout.
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_login"));
        accountInput = findViewById(CPResourceUtil.getId("etAccount"));
        accountPasswordInput = findViewById(CPResourceUtil.getId("etAccountPassword"));
        registerInput = findViewById(CPResourceUtil.getId("etRegister"));
        registerPasswordInput = findViewById(CPResourceUtil.getId("etRegisterPassword"));
        registerPassword2Input = findViewById(CPResourceUtil.getId("etRegisterPassword2"));
        phoneInput = findViewById(CPResourceUtil.getId("etPhone"));
        countryNumView = findViewById(CPResourceUtil.getId("tvCountryNum"));
        phoneCodeInput = findViewById(CPResourceUtil.getId("etPhoneCode"));
        getCodeView = findViewById(CPResourceUtil.getId("tvGetCode"));
        // The listeners are set once all views are found; showLastAccount runs last, so its prompt
        // opens over a fully built screen.
        setListeners();
        showLastAccount();
    }

    public final void setListeners() {
        // Used by the password login; only a true result goes on to afterLogin, and a failure
        // leaves the screen as it is.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void login(Boolean success) {
                if (success) {
                    afterLogin();
                }
            }
        };
        findViewById(CPResourceUtil.getId("btAccountLogin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.loginByPassword(KyzhLoginActivity.this, accountInput.getText().toString().trim(),
                        accountPasswordInput.getText().toString().trim(), loginListener);
            }
        });
        findViewById(CPResourceUtil.getId("btRegister")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration takes the password twice, and its result does not go through
                // afterLogin.
                LoginHelper.registerAccount(KyzhLoginActivity.this, registerInput.getText().toString().trim(),
                        registerPasswordInput.getText().toString().trim(), registerPassword2Input.getText().toString().trim());
            }
        });
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country code is read from the view's text, so whatever the view shows is
                // what gets signed and sent.
                AuthCodeActions.sendPhoneCode(KyzhLoginActivity.this, phoneInput.getText().toString().trim(),
                        countryNumView.getText().toString().trim(), AuthCodeActions.LOGIN, new StringListener() {
                            @Override
                            public void token(String s) {
                                sessionId = s;
                                // The countdown starts only after a successful send; it disables
                                // getCodeView for 60 s and updates once per second.
                                new MyCountDownTimer(KyzhLoginActivity.this, getCodeView, 60000L, 1000L).start();
                            }
                        });
            }
        });
        findViewById(CPResourceUtil.getId("btPhoneLogin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the session id from the last successful code request; this result does not
                // go through afterLogin here.
                LoginHelper.loginByPhone(KyzhLoginActivity.this, phoneInput.getText().toString().trim(),
                        phoneCodeInput.getText().toString().trim(), sessionId, "");
            }
        });
        findViewById(CPResourceUtil.getId("tvGuest")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.guestLogin(KyzhLoginActivity.this, new GuestLoginListener() {
                    @Override
                    public void success() {
                        afterLogin();
                    }

                    @Override
                    public void error(String error) {
                        // A guest login failure is only logged; the user sees no message.
                        ByLog.showLog("guestLogin", "登录失败:" + error);
                    }
                });
            }
        });
        findViewById(CPResourceUtil.getId("tvForget")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhChangePasswordActivity.start(KyzhLoginActivity.this);
            }
        });
    }

    /**
     * 有保存的登录 token 时，校验后提示用上次的账号登录。
     */
    public final void showLastAccount() {
        // Without a saved token nothing is shown, and the normal login form stays.
        final SPUtils spUtils = new SPUtils(this);
        String preToken = spUtils.getString(SPUtils.KYZH_PRE_TOKEN, "");
        if (TextUtils.isEmpty(preToken)) {
            return;
        }
        // The saved token goes into AppConfig.cachedToken first, so the silent ball load that
        // follows has it in place.
        AppConfig.cachedToken = preToken;
        ApiActions.loadBallSilently(this, new BallListener() {
            @Override
            public void ball(BallInfo info) {
                // The one-argument form forwards as loaded, so both callback forms reach the same
                // check.
                ball(info, true);
            }

            @Override
            public void ball(BallInfo info, Boolean loaded) {
                // If the check fails, no prompt is shown, and the user stays on the normal login
                // form.
                if (!loaded) {
                    return;
                }
                DialogUtils.showPreLoginView(KyzhLoginActivity.this, info, new EmptyListener() {
                    @Override
                    public void notice() {
                        // Logs in with the uid saved under KYZH_UID, not with the token; an empty
                        // string is sent when no uid was saved.
                        LoginHelper.loginByUid(KyzhLoginActivity.this, spUtils.getString(SPUtils.KYZH_UID, ""), new LoginListener() {
                            @Override
                            public void login(Boolean success) {
                                if (success) {
                                    afterLogin();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 登录后同手机登录：未实名先实名，否则选择小号，结果回调给游戏并关闭登录页。
     */
    public final void afterLogin() {
        // Verification comes first; the sub-account chooser opens only once idcardVerified is
        // true.
        if (!AppConfig.idcardVerified) {
            DialogUtils.showVerify(this, AppConfig.userName, AppConfig.smallNum);
        } else {
            DialogUtils.showChangeNumDialog(this, AppConfig.userName, AppConfig.smallNum);
        }
    }
}
