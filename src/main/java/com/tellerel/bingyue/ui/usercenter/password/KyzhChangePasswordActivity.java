/*
 * Resets the password through phone verification. The phone number either comes from the "phone"
 * extra set by startWithPhone, which locks the field, or is typed by the user. Get-code sends the
 * phone and country code to AuthCodeActions.sendPhoneCode, and its callback stores the returned
 * token and starts a 60-second countdown on the button. Submit sends the phone, new password,
 * typed code and that token to ApiActions.changePassword, so the code has to be requested first or
 * the empty initial token is sent. Focus changes on the three inputs call setFocusState to
 * highlight the active field.
 */
package com.tellerel.bingyue.ui.usercenter.password;

import app.auth.ApiActions;
import app.sdk.core.api.auth.AuthCodeActions;
import app.config.AppConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.PhoneCode;
import com.tellerel.bingyue.listener.CountryNumListener;
import com.tellerel.bingyue.listener.IntListener;
import com.tellerel.bingyue.listener.StringListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.DialogUtils;
import com.tellerel.bingyue.utils.MyCountDownTimer;

import java.util.ArrayList;

/**
 * 修改密码界面
 */
public class KyzhChangePasswordActivity extends KyzhBaseActivity {

    public EditText phoneEdit;
    public EditText phoneCodeEdit;
    public TextView getCodeView;
    public EditText passwordEdit;
    public Button submitButton;
    public ImageView backView;
    public TextView countryNumView;
    public ImageView deleteView;


    /**
     * This layout frames the code input. setFocusState highlights it, not phoneCodeEdit, when the
     * code field has focus.
     */
    public RelativeLayout innerPsdCodeLayout;

    /**
     * Only the send-code callback sets this. Submit reads whatever it holds at click time, and a
     * second code request replaces it.
     */
    public String token = "";

    /**
     * 输入修改密码界面
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, KyzhChangePasswordActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(CPResourceUtil.getLayoutId("kyzh_activity_change_password"));
        TextView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("修改密码");
        phoneEdit = findViewById(CPResourceUtil.getId("etPhone"));
        phoneCodeEdit = findViewById(CPResourceUtil.getId("etPhoneCode"));
        getCodeView = findViewById(CPResourceUtil.getId("tvGetCode"));
        passwordEdit = findViewById(CPResourceUtil.getId("etPassword"));
        submitButton = findViewById(CPResourceUtil.getId("btSubmit"));
        countryNumView = findViewById(CPResourceUtil.getId("tvCountryNum"));
        backView = findViewById(CPResourceUtil.getId("back"));
        RelativeLayout psdCodeLayout = findViewById(CPResourceUtil.getId("rl_psd_code"));
        deleteView = findViewById(CPResourceUtil.getId("img_delete"));
        innerPsdCodeLayout = findViewById(CPResourceUtil.getId("rl_inner_psd_code"));
        initListeners();
        initData();
    }

    public final void initData() {

    }

    /**
     * Pre-fills and locks the phone field. initListeners reads the extra, so both start methods
     * open the same screen.
     */
    public static void startWithPhone(Context context, String phone) {
        Intent intent = new Intent(context, KyzhChangePasswordActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    public final void initListeners() {
        // A null or empty extra leaves the field editable and focused. A non-empty one is shown
        // and made unfocusable, so it cannot be edited by touch.
        String phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.setFocusable(true);
            phoneEdit.requestFocus();
            phoneEdit.setFocusableInTouchMode(true);
        } else {
            phoneEdit.setText(phone);
            phoneEdit.setFocusable(false);
            phoneEdit.setFocusableInTouchMode(false);
        }

        // The country-code picker is shown only when AppConfig.countryNumEnabled. Otherwise its text stays
        // as laid out and is still sent with the code request.
        if (AppConfig.countryNumEnabled) {
            countryNumView.setVisibility(View.VISIBLE);
            countryNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取国家码数据
                    AuthCodeActions.loadCountryNumbers(KyzhChangePasswordActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(ArrayList<PhoneCode> phoneCodes) {
                            //跳转到对话框
                            countryNumView.setVisibility(View.VISIBLE);
                            // Each dialog entry is the code followed by spaces and the name. The
                            // chosen index maps back into phoneCodes, so only the code part goes
                            // into the view and is later sent.
                            String[] codes = new String[phoneCodes.size()];
                            for (int i = 0; i < phoneCodes.size(); i++) {
                                codes[i] = (phoneCodes.get(i).code + "       " + phoneCodes.get(i).name);
                            }
                            DialogUtils.showListDialog(KyzhChangePasswordActivity.this, codes, new IntListener() {
                                @Override
                                public void whichCheck(int which) {
                                    countryNumView.setText(phoneCodes.get(which).code);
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
                //发送验证码
                AuthCodeActions.sendPhoneCode(KyzhChangePasswordActivity.this, phoneEdit.getText().toString().trim(), countryNumView.getText().toString().trim(), AuthCodeActions.RESET_PASSWORD, new StringListener() {
                    @Override
                    public void token(String token) {
                        KyzhChangePasswordActivity.this.token = token;
                        // 60*1000 = 60000 ms in total, ticking every 1000 ms, which is about 60
                        // ticks.
                        new MyCountDownTimer(KyzhChangePasswordActivity.this,getCodeView, 60*1000,1000).start();
                    }
                });

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改密码
                ApiActions.changePassword(KyzhChangePasswordActivity.this, phoneEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(), phoneCodeEdit.getText().toString().trim(), token);
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus is ignored, so this runs on both gaining and losing focus. The
                // highlight follows whichever of the three fields fired its focus event last.
                setFocusState(0);
            }
        });

        phoneCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusState(1);
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusState(2);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhChangePasswordActivity.this.finish();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the phone text. The stored token and the other inputs are kept.
                phoneEdit.setText("");
            }
        });
    }

    /**
     * type 0, 1 and 2 mean phone, code and password, and any other value changes nothing. Each
     * case sets all four backgrounds, so the previous highlight is always replaced. Case 1 clears
     * phoneCodeEdit's own background because its highlight is drawn on innerPsdCodeLayout.
     */
    public final void setFocusState(int type) {
        switch (type) {
            case 0:
                //手机号码
                phoneEdit.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                phoneEdit.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("bg_edit_selected")));
                innerPsdCodeLayout.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("bg_edit_unselected")));
                phoneCodeEdit.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("zhonglan_12")));
                passwordEdit.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("zhonglantwo")));
                break;
            case 1:
                //验证码
                phoneEdit.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("bg_edit_unselected")));
                innerPsdCodeLayout.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("bg_edit_selected")));
                phoneCodeEdit.setBackground(null);
                passwordEdit.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("zhonglantwo")));
                break;
            case 2:
                //密码输入
                passwordEdit.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                phoneEdit.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("bg_edit_unselected")));
                phoneCodeEdit.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("zhonglan_12")));
                innerPsdCodeLayout.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("bg_edit_unselected")));
                passwordEdit.setBackground(getResources().getDrawable(CPResourceUtil.getDrawableId("zhonglan_11")));
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog DialogUtils still shows, so it is not left tied to this
        // activity after it is destroyed.
        DialogUtils.dismissLoadingDialog();
    }


}
