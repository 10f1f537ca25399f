/*
 * Binds an email address in two steps. The code button sends a code to the typed address and keeps
 * the value returned by that request. Submit then passes the typed address, the typed code and
 * that value to bindEmail. On success the form is hidden, the success layout is shown and the soft
 * keyboard is closed. The stored value starts as an empty string, so a submit made before any code
 * arrives sends "".
 */
package com.tellerel.bingyue.ui.usercenter.email;

import app.auth.ApiActions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.MyCountDownTimer;
import com.tellerel.bingyue.weight.TitleView;

public class KyzhBindEmailActivity extends KyzhBaseActivity {
    /**
     * Tapped to request a code; it is also handed to the countdown timer started after a
     * successful send.
     */
    public TextView codeView;
    public EditText emailInput;
    public EditText codeInput;
    public Button submitButton;
    public RelativeLayout successLayout;
    public RelativeLayout formLayout;
    // Value handed back by the send-code request, passed on when binding
    public String sessionId = "";
    public Button backButton;

    /**
     * Plain launch with no extras. The unbind screen also opens this screen after a successful
     * unbind.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, KyzhBindEmailActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_bindemail"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("绑定邮箱");
        codeView = findViewById(CPResourceUtil.getId("tvGetCode"));
        successLayout = findViewById(CPResourceUtil.getId("rev_login_success"));
        formLayout = findViewById(CPResourceUtil.getId("rev_login"));

        emailInput = findViewById(CPResourceUtil.getId("etEmail"));
        codeInput = findViewById(CPResourceUtil.getId("etPhoneCode"));
        submitButton = findViewById(CPResourceUtil.getId("btSubmit"));
        backButton = findViewById(CPResourceUtil.getId("bt1"));
        // Runs after every findViewById call, because setupViews dereferences each of these fields
        // straight away.
        setupViews();
        setupData();
    }

    public final void setupData() {
    }

    public final void setupViews() {
        codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read and trimmed at tap time. The countdown starts only inside
                // the listener, once a value comes back.
                ApiActions.sendEmailCode(KyzhBindEmailActivity.this, emailInput.getText().toString().trim(), new StringListener() {
                    @Override
                    public void token(String sessionId) {
                        // Each new code request overwrites the stored value, so submit always
                        // sends the one from the latest send.
                        KyzhBindEmailActivity.this.sessionId = sessionId;
                        // The timer gets 60000 ms in 1000 ms steps, a minute of ticks on the code
                        // button.
                        MyCountDownTimer countDownTimer = new MyCountDownTimer(KyzhBindEmailActivity.this, codeView, 60000L, 1000L);
                        countDownTimer.start();
                    }
                });
            }
        });
        // The form starts visible and the success layout hidden; only the bindEmail success
        // callback swaps them.
        formLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The bind request goes through bindEmail, passing
                                                // the trimmed email, the trimmed code and the stored
                                                // value.
                                                ApiActions.bindEmail(KyzhBindEmailActivity.this, emailInput.getText().toString().trim(), codeInput.getText().toString().trim(), sessionId, new EmptyListener() {
                                                    @Override
                                                    public void notice() {
                                                        successLayout.setVisibility(View.VISIBLE);
                                                        formLayout.setVisibility(View.GONE);
                                                        // getCurrentFocus can be null when no view has
                                                        // focus. In that case there is no window token to
                                                        // close the keyboard with, so that step is skipped.
                                                        View view = getCurrentFocus();
                                                        if (view != null) {
                                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                        }
                                                    }
                                                });

                                            }
                                        }

        );
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen; no result is set for the caller.
                finish();
            }
        });
    }
}
