/*
 * Unbinds the account's current phone number. The number arrives in the "phone" extra set by
 * start. setListeners shows it with its middle digits masked and uses it for both the code request
 * and the unbind call, so the user only types the verification code. As on the bind screen, a code
 * request saves the returned token and starts a 60-second countdown, and submit sends that token.
 * On success the screen opens KyzhBindphoneActivity and finishes, which leads the user straight to
 * binding a new number.
 */
package com.tellerel.bingyue.ui.usercenter.phone;

import app.auth.ApiActions;
import app.sdk.core.api.auth.AuthCodeActions;
import app.config.AppConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.PhoneCode;
import com.tellerel.bingyue.listener.CountryNumListener;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.listener.IntListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.DialogUtils;
import com.tellerel.bingyue.utils.MyCountDownTimer;
import com.tellerel.bingyue.weight.TitleView;

import java.util.ArrayList;

public class KyzhUnbindphoneActivity extends KyzhBaseActivity {

    public TextView getCodeView;
    public TextView codeInput;
    public TextView submitView;
    public TextView currentPhoneView;
    public TextView countryNumView;

    /**
     * Replaced in setListeners by the "phone" extra, so these initial values only last until then.
     */
    public String phone = "";
    public String token = "";

    /**
     * The extra key "phone" must match the one read in setListeners.
     */
    public static void start(Context context, String phone) {
        Intent starter = new Intent(context, KyzhUnbindphoneActivity.class);
        starter.putExtra("phone", phone);
        context.startActivity(starter);
    }

    public final void setListeners() {
        phone = getIntent().getStringExtra("phone");
        // Hide the middle digits of the current number
        String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
        currentPhoneView.setText("解绑当前手机号 " + maskedPhone);
        // Same dialing-code selector as on the bind screen: it shows only when
        // AppConfig.countryNumEnabled is set, and each pick writes the chosen entry's code into
        // countryNumView.
        if (AppConfig.countryNumEnabled) {
            countryNumView.setVisibility(View.VISIBLE);
            countryNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthCodeActions.loadCountryNumbers(KyzhUnbindphoneActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(final ArrayList<PhoneCode> codes) {
                            countryNumView.setVisibility(View.VISIBLE);
                            String[] data = new String[codes.size()];
                            for (int i = 0; i < codes.size(); i++) {
                                data[i] = codes.get(i).code + "       " + codes.get(i).name;
                            }
                            DialogUtils.showListDialog(KyzhUnbindphoneActivity.this, data, new IntListener() {
                                @Override
                                public void whichCheck(int which) {
                                    countryNumView.setText(codes.get(which).code);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            countryNumView.setVisibility(View.GONE);
        }

        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the number from the extra rather than typed input, with UNBIND_PHONE as
                // the code's purpose.
                AuthCodeActions.sendPhoneCode(
                        KyzhUnbindphoneActivity.this,
                        KyzhUnbindphoneActivity.this.phone,
                        countryNumView.getText().toString().trim(),
                        AuthCodeActions.UNBIND_PHONE,
                        new StringListener() {
                            @Override
                            public void token(String s) {
                                token = s;
                                // Counts down 60000 ms in 1000 ms steps on getCodeView, and only
                                // once the token has arrived.
                                new MyCountDownTimer(KyzhUnbindphoneActivity.this, getCodeView, 60000L, 1000L).start();
                            }
                        });
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unbind request takes the number from the extra, the trimmed typed code and
                // the saved token.
                ApiActions.unbindPhone(
                        KyzhUnbindphoneActivity.this,
                        phone,
                        codeInput.getText().toString().trim(),
                        token,
                        new EmptyListener() {
                            @Override
                            public void notice() {
                                // Opens the bind screen first, then finishes this one, so Back
                                // from the bind screen does not return here.
                                KyzhBindphoneActivity.start(KyzhUnbindphoneActivity.this);
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_unbindphone"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("解绑手机号");
        currentPhoneView = findViewById(CPResourceUtil.getId("etPhone"));
        getCodeView = findViewById(CPResourceUtil.getId("tvGetCode"));
        submitView = findViewById(CPResourceUtil.getId("btSubmit"));
        codeInput = findViewById(CPResourceUtil.getId("etPhoneCode"));
        countryNumView = findViewById(CPResourceUtil.getId("tvCountryNum"));
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog that DialogUtils handles when the screen is destroyed.
        DialogUtils.dismissLoadingDialog();
    }
}
