/*
 * Shows the real-name verification screen: views are found by resource name at runtime, and the
 * submit button passes the trimmed name and ID number to ApiActions.verifyRealName, closing the
 * screen when its listener is notified.
 */
package com.tellerel.bingyue.ui.usercenter.verify;

import app.auth.ApiActions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.weight.TitleView;

/**
 * 实名认证页面
 */
public class KyzhVerifyActivity extends KyzhBaseActivity {

    /**
     * These views are assigned in onCreate and stay null until it runs.
     */
    public EditText nameInput;
    public EditText numberInput;
    public Button submitButton;

    public static void start(Context context) {
        Intent starter = new Intent(context, KyzhVerifyActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CPResourceUtil resolves IDs through KyzhSdk.Kyzhcontext, so that context must already be
        // set when this screen is created.
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_verify"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("实名认证");
        nameInput = findViewById(CPResourceUtil.getId("etName"));
        numberInput = findViewById(CPResourceUtil.getId("etNum"));
        submitButton = findViewById(CPResourceUtil.getId("btSubmit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read and trimmed at click time, so whitespace-only input arrives
                // as an empty string, and no check is made here before the call.
                ApiActions.verifyRealName(KyzhVerifyActivity.this, nameInput.getText().toString().trim(),
                        numberInput.getText().toString().trim(), new EmptyListener() {
                            @Override
                            public void notice() {
                                // The activity ends only when notice() fires on this listener.
                                finish();
                            }
                        });
            }
        });
    }
}
