/*
 * Lets the user bind a phone number to the account. The user enters a number, can pick a country
 * dialing code, requests a verification code, then submits the number and the code. onCreate
 * inflates the layout, stores the looked-up views in fields, then calls setupCountryPicker and
 * setListeners, so both depend on those fields already being set. A code request stores the token
 * from sendPhoneCode, and submit passes that token to ApiActions.bindPhone. On success the form is
 * swapped for the success layout and the soft keyboard is hidden.
 */
package com.tellerel.bingyue.ui.usercenter.phone;

import app.auth.ApiActions;
import app.sdk.core.api.auth.AuthCodeActions;
import app.config.AppConfig;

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

public class KyzhBindphoneActivity extends KyzhBaseActivity {

    public TextView countryNumView;
    public Button backButton;
    public TextView getCodeView;
    public EditText phoneInput;
    public EditText codeInput;
    public Button submitButton;
    public RelativeLayout bindLayout;
    public RelativeLayout bindSuccessLayout;
    /**
     * Holds the token from the latest code request. It keeps its initial value until a
     * sendPhoneCode callback arrives, and each later request overwrites it, so submit always sends
     * the newest token.
     */
    public String token = "";

    /**
     * Opens the bind screen without extras, unlike the unbind screen, which needs the current
     * number.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, KyzhBindphoneActivity.class);
        context.startActivity(starter);
    }

    public final void setListeners() {
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone and country code are read and trimmed at click time, so the request always
                // uses what the fields show at that moment.
                AuthCodeActions.sendPhoneCode(
                        KyzhBindphoneActivity.this,
                        phoneInput.getText().toString().trim(),
                        countryNumView.getText().toString().trim(),
                        AuthCodeActions.BIND_PHONE,
                        new StringListener() {
                            @Override
                            public void token(String s) {
                                token = s;
                                // Starts a MyCountDownTimer on getCodeView set to 60000 ms in
                                // total with 1000 ms steps, which is 60 one-second ticks. It
                                // starts only inside the token callback, not on the click itself.
                                new MyCountDownTimer(KyzhBindphoneActivity.this, getCodeView, 60000L, 1000L).start();
                            }
                        });
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at click time, and the token is the one saved by the last code
                // request.
                ApiActions.bindPhone(
                        KyzhBindphoneActivity.this,
                        phoneInput.getText().toString().trim(),
                        codeInput.getText().toString().trim(),
                        token,
                        new EmptyListener() {
                            @Override
                            public void notice() {
                                bindLayout.setVisibility(View.GONE);
                                bindSuccessLayout.setVisibility(View.VISIBLE);
                                // getCurrentFocus returns null when no view has focus, and then
                                // there is no window token to hide the keyboard from.
                                View view = getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        });
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Whether the dialing-code selector appears depends only on AppConfig.countryNumEnabled. When
     * it is shown, the code list is loaded again on every tap.
     */
    public final void setupCountryPicker() {
        if (AppConfig.countryNumEnabled) {
            countryNumView.setVisibility(View.VISIBLE);
            countryNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthCodeActions.loadCountryNumbers(KyzhBindphoneActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(final ArrayList<PhoneCode> codes) {
                            countryNumView.setVisibility(View.VISIBLE);
                            String[] data = new String[codes.size()];
                            for (int i = 0; i < codes.size(); i++) {
                                // Each dialog row is built from the PhoneCode at the same index,
                                // so a row's position maps straight back into codes. If the third
                                // row is chosen, which is 2 and codes.get(2).code goes into
                                // countryNumView.
                                data[i] = codes.get(i).code + "       " + codes.get(i).name;
                            }
                            DialogUtils.showListDialog(KyzhBindphoneActivity.this, data, new IntListener() {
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name through CPResourceUtil, so these strings
        // must match the resource names exactly.
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_bindphone"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("绑定手机号");

        bindLayout = findViewById(CPResourceUtil.getId("rev_bind"));
        bindSuccessLayout = findViewById(CPResourceUtil.getId("rev_bindsucess"));
        phoneInput = findViewById(CPResourceUtil.getId("etPhone"));
        codeInput = findViewById(CPResourceUtil.getId("etPhoneCode"));
        getCodeView = findViewById(CPResourceUtil.getId("tvGetCode"));
        submitButton = findViewById(CPResourceUtil.getId("btSubmit"));
        backButton = findViewById(CPResourceUtil.getId("bt1"));
        countryNumView = findViewById(CPResourceUtil.getId("tvCountryNum"));
        // Runs after all findViewById calls, because both methods use the view fields.
        setupCountryPicker();
        setListeners();
    }
}
