/*
 * Unbinds the email address passed in the launching intent's "email" extra. The code button sends
 * a code to that address and keeps the value the request returns, then runs the same one-minute
 * countdown as the bind screen. Submit sends the address, the trimmed code and the stored value to
 * unbindEmail. On success it opens the bind-email screen and finishes this one.
 */
package com.tellerel.bingyue.ui.usercenter.email;

import app.auth.ApiActions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.MyCountDownTimer;
import com.tellerel.bingyue.weight.TitleView;

public class KyzhUnbindemailActivity extends KyzhBaseActivity {

    public TextView currentEmailView;
    public TextView codeButton;
    public TextView codeInput;
    public TextView submitView;
    /**
     * Copied from the intent extra in setupViews; both requests use it instead of any user input.
     */
    public String email = "";
    public String sessionId = "";

    /**
     * The extra put here is the only source of the address. Without it, getStringExtra returns
     * null, and the label shows "null" through string concatenation.
     */
    public static void start(Context context, String email) {
        Intent starter = new Intent(context, KyzhUnbindemailActivity.class);
        starter.putExtra("email", email);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_unbindemail"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("解绑邮箱");

        currentEmailView = findViewById(CPResourceUtil.getId("tvPhone"));
        codeButton = findViewById(CPResourceUtil.getId("tvGetCode"));
        submitView = findViewById(CPResourceUtil.getId("btSubmit"));
        codeInput = findViewById(CPResourceUtil.getId("etEmailCode"));
        setupViews();
    }

    public final void setupViews() {
        final String currentEmail = getIntent().getStringExtra("email");
        currentEmailView.setText("解绑当前邮箱 " + currentEmail);
        email = currentEmail;
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code to the address from the intent, not to anything typed, so the
                // code goes to the address being removed.
                ApiActions.sendEmailCode(KyzhUnbindemailActivity.this, email, new StringListener() {
                    @Override
                    public void token(String sessionId) {
                        // Replaced on each successful send; submit uses the latest value, or "" if
                        // no code was ever sent.
                        KyzhUnbindemailActivity.this.sessionId = sessionId;
                        MyCountDownTimer countDownTimer = new MyCountDownTimer(KyzhUnbindemailActivity.this, codeButton, 60000L, 1000L);
                        countDownTimer.start();
                    }
                });
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so stray spaces typed around it are not sent.
                ApiActions.unbindEmail(KyzhUnbindemailActivity.this, email, codeInput.getText().toString().trim(), sessionId, new EmptyListener() {
                    @Override
                    public void notice() {
                        // On success this chains into binding a new address and removes the unbind
                        // screen, so Back from the bind screen does not return here.
                        KyzhBindEmailActivity.start(KyzhUnbindemailActivity.this);
                        finish();
                    }
                });
            }
        });
    }
}
