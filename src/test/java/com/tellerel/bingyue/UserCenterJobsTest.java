/*
 * Drives the user center, and the screens its rows open, under Robolectric against a reset
 * PlatformServer whose request counts and last parameters the tests check. The center helper logs
 * a user in, builds KyzhUserCenterActivity and waits until its userName matches. The open helper
 * clicks a view, checks the started intent and builds that screen from the same intent. Bind and
 * unbind flows take the code the server issued, submit it, and wait on toastAfter for both the
 * request count and the toast. The server field is assigned per test, so helpers reading it need
 * center or a direct server() call first.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tellerel.bingyue.beans.BallInfo;
import com.tellerel.bingyue.ui.login.KyzhLoginActivity;
import com.tellerel.bingyue.ui.usercenter.KyzhUserCenterActivity;
import com.tellerel.bingyue.ui.usercenter.about.KyzhAboutActivity;
import com.tellerel.bingyue.ui.usercenter.about.KyzhServiceActivity;
import com.tellerel.bingyue.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.bingyue.ui.usercenter.email.KyzhBindEmailActivity;
import com.tellerel.bingyue.ui.usercenter.email.KyzhUnbindemailActivity;
import com.tellerel.bingyue.ui.usercenter.gift.KyzhGiftActivity;
import com.tellerel.bingyue.ui.usercenter.news.KyzhNewsActivity;
import com.tellerel.bingyue.ui.usercenter.password.KyzhChangePasswordActivity;
import com.tellerel.bingyue.ui.usercenter.phone.KyzhBindphoneActivity;
import com.tellerel.bingyue.ui.usercenter.phone.KyzhUnbindphoneActivity;
import com.tellerel.bingyue.ui.usercenter.safe.LogoffActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.weight.InfoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import example.GameApplication;
import standin.PlatformServer;

/**
 * Jobs 14-17 and 20: the user center's rows from the user's data and the screens they open
 * (phone, email, password, about, service), each reaching the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class UserCenterJobsTest {
    /**
     * Assigned by center() or directly by a test; toastAfter reads it, so it must be set before
     * any toastAfter call.
     */
    private PlatformServer server;

    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    /** Logs user in and opens the user center once its rows are filled from the stand-in. */
    private ActivityController<KyzhUserCenterActivity> center(String user) {
        // Reset before logging in so the login and every later screen start from the seed state.
        server = SdkTestSupport.server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SdkTestSupport.login(game, user));
        ActivityController<KyzhUserCenterActivity> c = Robolectric.buildActivity(KyzhUserCenterActivity.class).setup();
        // setup() returns before the rows are filled; userName matching the login name shows the
        // user data response has been applied.
        assertTrue(SdkTestSupport.idleUntil(() -> user.equals(c.get().userName)));
        return c;
    }

    /** Leaves the screen and comes back: the rows are rebuilt from the stand-in. */
    private static void comeBack(ActivityController<KyzhUserCenterActivity> c, InfoView row, String info) {
        // Pausing and resuming triggers the refetch; the wait ends when the row's info text shows
        // the expected value, such as the newly bound phone number.
        c.pause().resume();
        assertTrue(SdkTestSupport.idleUntil(() -> info.equals(info(row))));
    }

    /** Clicks view and builds the screen its started intent names. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
        view.performClick();
        // getNextStartedActivity consumes the intent, so each call sees only the start caused by
        // its own click.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the captured intent gives the new screen the same extras the clicking
        // screen put in it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends View> T view(Activity a, String id) {
        // Resolves the view id from its resource name through CPResourceUtil.
        return a.findViewById(CPResourceUtil.getId(id));
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private static String info(InfoView row) {
        return row.infoText.getText().toString();
    }

    private static String edit(InfoView row) {
        return row.editText.getText().toString();
    }

    /**
     * Consumes the next started intent like open does, but only returns its class name without
     * building the screen.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private boolean toastAfter(String ac, int count, String toast) {
        // Both must hold in the same poll. The request count alone can be reached before the
        // response toast appears. The toast alone can be left over from an earlier step with the
        // same text, as when sendsms is called twice.
        return SdkTestSupport.idleUntil(() -> server.count(ac) == count && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userCenterRowsOpenTheirScreens() {
        // test001 is seeded as verified with no phone or email, so the verify row shows its done
        // label and the phone and email rows offer binding.
        KyzhUserCenterActivity center = center("test001").get();
        assertEquals("test001", info(center.accountInfo));
        assertEquals("已实名", edit(center.verifyInfo));
        assertEquals("绑定", edit(center.phoneInfo));
        assertEquals("绑定", edit(center.emailInfo));

        // The account row opens LogoffActivity, which shows the same account name.
        assertEquals("test001", info(open(center, center.accountInfo, LogoffActivity.class).accountInfo));
        open(center, center.phoneInfo.editText, KyzhBindphoneActivity.class);
        open(center, center.emailInfo.editText, KyzhBindEmailActivity.class);
        open(center, center.serviceInfo, KyzhServiceActivity.class);
        open(center, center.aboutInfo, KyzhAboutActivity.class);
        // The verify and password rows only toast here: the user is already verified, and a
        // password change needs a bound phone. The null check confirms neither row started a
        // screen.
        center.verifyInfo.editText.performClick();
        assertEquals("您已实名", ShadowToast.getTextOfLatestToast());
        center.passwordInfo.editText.performClick();
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(center).getNextStartedActivity());

        Class<?>[] nav = {KyzhGiftActivity.class, KyzhCouponActivity.class, KyzhNewsActivity.class};
        // Three entries, which map in order to the gift, coupon and news screens in nav.
        assertEquals(3, center.ballGrid.getAdapter().getCount());
        // Measuring at an exact 400 px width with unbounded height lets the grid settle its column
        // count before it is read.
        center.ballGrid.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals("three columns in portrait", 3, center.ballGrid.getNumColumns());
        for (int i = 0; i < nav.length; i++) {
            // A null item view is passed; position i must start nav[i].
            center.ballGrid.performItemClick(null, i, i);
            assertEquals(nav[i].getName(), started(center));
        }
    }

    @Test
    public void phoneRowWithoutAVerifyFlagOffersBinding() {
        KyzhUserCenterActivity center = center("test001").get();
        // A user whose mobile_verify is JSON null, applied straight to the center, must still
        // leave the phone row opening the bind screen rather than the unbind one.
        BallInfo info = JSONObject.parseObject("{\"user\":{\"user_name\":\"test001\",\"mobile_verify\":null}}", BallInfo.class);
        center.applyUserInfo(info.user);
        open(center, center.phoneInfo.editText, KyzhBindphoneActivity.class);
    }

    @Test
    public void phoneBindsAndUnbinds() {
        // fresh001 starts with no phone or email bound, so both rows open their bind screens.
        ActivityController<KyzhUserCenterActivity> c = center("fresh001");
        KyzhUserCenterActivity center = c.get();
        KyzhBindphoneActivity bind = open(center, center.phoneInfo.editText, KyzhBindphoneActivity.class);
        type(bind, "etPhone", "13900000001");
        bind.getCodeView.performClick();
        assertTrue(toastAfter("sendsms", 1, "验证码已发送"));
        // Bind sends sendsms with type "2"; unbind sends "3" and the password reset "4", so this
        // parameter tells the three flows apart.
        assertEquals("2", server.last("sendsms").get("type"));
        // The code is taken from what the server generated for this number, exactly what a user
        // would receive.
        type(bind, "etPhoneCode", server.smsCode("13900000001"));
        bind.submitButton.performClick();
        assertTrue(SdkTestSupport.idleUntil(() -> bind.bindSuccessLayout.getVisibility() == View.VISIBLE));
        assertEquals("13900000001", server.last("BindMobile").get("phone"));

        // After coming back, the row shows the bound number and its button switches to the unbind
        // label.
        comeBack(c, center.phoneInfo, "13900000001");
        assertEquals("解绑", edit(center.phoneInfo));
        KyzhUnbindphoneActivity unbind = open(center, center.phoneInfo.editText, KyzhUnbindphoneActivity.class);
        unbind.getCodeView.performClick();
        // Count 2 because the bind step already sent one sendsms.
        assertTrue(toastAfter("sendsms", 2, "验证码已发送"));
        assertEquals("3", server.last("sendsms").get("type"));
        unbind.codeInput.setText(server.smsCode("13900000001"));
        unbind.submitView.performClick();
        assertTrue(toastAfter("RemoveMobile", 1, "手机号解绑成功"));
        // A successful unbind moves on to the bind screen.
        assertEquals(KyzhBindphoneActivity.class.getName(), started(unbind));
    }

    @Test
    public void emailBindsAndUnbinds() {
        ActivityController<KyzhUserCenterActivity> c = center("fresh001");
        KyzhUserCenterActivity center = c.get();
        KyzhBindEmailActivity bind = open(center, center.emailInfo.editText, KyzhBindEmailActivity.class);
        type(bind, "etEmail", "fresh@example.com");
        bind.codeView.performClick();
        assertTrue(toastAfter("Emailcode", 1, "验证码已发送至邮箱"));
        assertEquals("fresh@example.com", server.last("Emailcode").get("email"));
        type(bind, "etPhoneCode", server.emailCode("fresh@example.com"));
        bind.submitButton.performClick();
        assertTrue(SdkTestSupport.idleUntil(() -> bind.successLayout.getVisibility() == View.VISIBLE));
        // Bindemail carries the address under the parameter named phone.
        assertEquals("fresh@example.com", server.last("Bindemail").get("phone"));

        comeBack(c, center.emailInfo, "fresh@example.com");
        // A bound email row shows a bound label rather than an unbind one, yet clicking it still
        // opens the unbind screen.
        assertEquals("已绑定", edit(center.emailInfo));
        KyzhUnbindemailActivity unbind = open(center, center.emailInfo.editText, KyzhUnbindemailActivity.class);
        unbind.codeButton.performClick();
        assertTrue(toastAfter("Emailcode", 2, "验证码已发送至邮箱"));
        unbind.codeInput.setText(server.emailCode("fresh@example.com"));
        unbind.submitView.performClick();
        assertTrue(toastAfter("ClearEmail", 1, "邮箱解绑成功"));
        assertEquals(KyzhBindEmailActivity.class.getName(), started(unbind));
    }

    @Test
    public void passwordResetsFromUserCenter() {
        // phone001 is seeded with a bound phone, so the change screen opens with that number
        // filled in and not focusable.
        KyzhUserCenterActivity center = center("phone001").get();
        KyzhChangePasswordActivity change = open(center, center.passwordInfo.editText, KyzhChangePasswordActivity.class);
        assertEquals("13800000000", change.phoneEdit.getText().toString());
        assertFalse(change.phoneEdit.isFocusable());
        change.getCodeView.performClick();
        assertTrue(toastAfter("sendsms", 1, "验证码已发送"));
        assertEquals("4", server.last("sendsms").get("type"));
        change.phoneCodeEdit.setText(server.smsCode("13800000000"));
        change.passwordEdit.setText("654321");
        change.submitButton.performClick();
        assertTrue(toastAfter("Retrieve", 1, "密码修改成功"));
        // The new password is sent as passwd, and success finishes the screen.
        assertEquals("654321", server.last("Retrieve").get("passwd"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void aboutAndServiceShowContactData() {
        // Both screens load their contact data from the server, so each waits for one row before
        // reading the rest.
        server = SdkTestSupport.server();
        KyzhAboutActivity about = Robolectric.buildActivity(KyzhAboutActivity.class).setup().get();
        InfoView phone = view(about, "infoPhone");
        assertTrue(SdkTestSupport.idleUntil(() -> "400-000-1234".equals(info(phone))));
        assertEquals("service@sdk-service.example", info(view(about, "infoEmail")));
        assertEquals("Copyright © 示例网络科技有限公司\n版权所有", ((TextView) view(about, "tvBq")).getText().toString());
        // The website row starts an ACTION_VIEW intent for the site address, and the weixin row
        // does the same for the image link.
        view(about, "website").performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://api.sdk-service.example/", site.getDataString());
        view(about, "weixin").performClick();
        assertEquals("http://api.sdk-service.example/static/weixin.png", shadowOf(about).getNextStartedActivity().getDataString());
        // A link no app on the phone opens is shown instead.
        shadowOf(about.getApplication()).checkActivities(true);
        // With checkActivities on, no activity resolves the view intent, so the screen toasts the
        // link instead; the flag is switched off again afterwards.
        view(about, "weixin").performClick();
        assertEquals("http://api.sdk-service.example/static/weixin.png", ShadowToast.getTextOfLatestToast());
        shadowOf(about.getApplication()).checkActivities(false);

        KyzhServiceActivity service = Robolectric.buildActivity(KyzhServiceActivity.class).setup().get();
        InfoView qq = view(service, "iv5");
        assertTrue(SdkTestSupport.idleUntil(() -> "800012345".equals(info(qq))));
        assertEquals("每天 9:00-21:00", info(view(service, "iv2")));
        assertEquals("400-000-1234", info(view(service, "iv3")));
    }

    @Test
    public void emptyCodeOrFieldToastsAndSendsNothing() {
        // Screens are built directly, without login, so only their own validation runs; the loop
        // at the end shows none of the four actions reached the server.
        server = SdkTestSupport.server();
        KyzhBindphoneActivity bindPhone = Robolectric.buildActivity(KyzhBindphoneActivity.class).setup().get();
        type(bindPhone, "etPhone", "13900000001");
        // A phone number is typed but no code, so the code check fails first.
        bindPhone.submitButton.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // One intent supplies the phone extra to both the unbind screen and the password screen.
        Intent phone = new Intent().putExtra("phone", "13800000000");
        KyzhUnbindphoneActivity unbindPhone = Robolectric.buildActivity(KyzhUnbindphoneActivity.class, phone).setup().get();
        unbindPhone.submitView.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());


        KyzhChangePasswordActivity change = Robolectric.buildActivity(KyzhChangePasswordActivity.class, phone).setup().get();
        // A code is given but the password is left empty, so the password check is the one that
        // fails.
        change.phoneCodeEdit.setText("123456");
        change.submitButton.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        for (String ac : new String[]{"sendsms", "BindMobile", "RemoveMobile", "Retrieve"}) {
            assertEquals(ac, 0, server.count(ac));
        }
    }

    @Test
    public void forgotPasswordListsCountryCodesOnlyWhenEnabled() {
        server = SdkTestSupport.server();
        KyzhLoginActivity login = Robolectric.buildActivity(KyzhLoginActivity.class).setup().get();
        // The flag is read when the change screen is created, so each open after setting it sees
        // the new value.
        AppConfig.countryNumEnabled = false;
        KyzhChangePasswordActivity plain = open(login, view(login, "tvForget"), KyzhChangePasswordActivity.class);
        // Opened from login, the phone field stays editable, unlike on the user-center path.
        assertTrue(plain.phoneEdit.isFocusable());
        assertEquals(View.GONE, plain.countryNumView.getVisibility());

        AppConfig.countryNumEnabled = true;
        // AppConfig is static, so the finally block puts the flag back even when an assertion
        // fails.
        try {
            KyzhChangePasswordActivity change = open(login, view(login, "tvForget"), KyzhChangePasswordActivity.class);
            assertEquals(View.VISIBLE, change.countryNumView.getVisibility());
            change.countryNumView.performClick();
            assertTrue(SdkTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
            AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
                // The first list item pairs +86 with its region name, padded with spaces; only the
                // code part ends up in the view.
                assertEquals("+86       中国大陆", list.getListView().getAdapter().getItem(0).toString());
            // The item at index 2 carries +853, which replaces the text of the country code view.
            shadowOf(list).clickOnItem(2);
            assertEquals("+853", change.countryNumView.getText().toString());
        } finally {
            AppConfig.countryNumEnabled = false;
        }
    }
}
