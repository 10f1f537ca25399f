/*
 * Robolectric tests that log test001 in, open the user center and follow its nav grid to the
 * gifts, coupons and news screens, checking what each screen shows and sends. openFromNav does the
 * shared setup and returns the target screen built from the intent the grid started, so the extras
 * reach it unchanged. Rows are read by asking each list's adapter for a fresh view, and requests
 * are checked through the server handle, whose count and last report what was sent. Each check
 * waits with SdkTestSupport.idleUntil, because the lists fill only after the server replies.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.bingyue.ui.usercenter.KyzhUserCenterActivity;
import com.tellerel.bingyue.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.bingyue.ui.usercenter.gift.KyzhGiftActivity;
import com.tellerel.bingyue.ui.usercenter.news.KyzhNewsActivity;
import com.tellerel.bingyue.ui.usercenter.news.KyzhNewsDetailActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.GameApplication;
import standin.PlatformServer;

/**
 * Jobs 22-24: the user center's nav grid opens gifts, coupons and news, each filled from the
 * stand-in for the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ContentJobsTest {
    /**
     * Set by openFromNav; read when a test checks the requests sent.
     */
    private PlatformServer server;

    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    /** Logs test001 in, opens the user center and taps its nav grid at position; returns the screen built from the started intent. */
    private <T extends Activity> T openFromNav(int position, Class<T> screen) {
        server = SdkTestSupport.server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SdkTestSupport.login(game, "test001"));
        KyzhUserCenterActivity center = Robolectric.buildActivity(KyzhUserCenterActivity.class).setup().get();
        GridView grid = center.findViewById(CPResourceUtil.getId("gvBall"));
        // The grid's adapter is set once the user center loads; waiting for all three entries
        // keeps position valid.
        assertTrue(SdkTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        // No row view is passed, so the click listener must work from the position alone.
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so rows can be read without
        // the list laying them out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, String id) {
        return ((TextView) parent.findViewById(CPResourceUtil.getId(id))).getText().toString();
    }

    @Test
    public void giftRedeemShowsCodeThatCopies() {
        KyzhGiftActivity gifts = openFromNav(0, KyzhGiftActivity.class);
        assertTrue(SdkTestSupport.idleUntil(() -> gifts.listView.getAdapter().getCount() == 3));
        View first = row(gifts.listView, 0);
        assertEquals("新手礼包", text(first, "tv1"));
        assertEquals("金币x1000、经验药水x5", text(first, "tv2"));

        // The redeem button sends get_lb for this gift, gid "1".
        first.findViewById(CPResourceUtil.getId("btGet")).performClick();
        // Waits until the latest dialog is the one holding tvContent, not just any dialog.
        assertTrue(SdkTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(CPResourceUtil.getId("tvContent")) != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1", server.last("get_lb").get("gid"));
        String code = ((TextView) dialog.findViewById(CPResourceUtil.getId("tvContent"))).getText().toString();
        // The code is XS plus ten uppercase hex characters, for example XS0A1B2C3D4E.
        assertTrue(code, code.matches("XS[0-9A-F]{10}"));

        // Closing the dialog copies the code to the clipboard and shows a toast.
        dialog.findViewById(CPResourceUtil.getId("tvClose")).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("礼包码复制成功,请进入游戏使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponReceiveReloadsUntilTaken() {
        KyzhCouponActivity coupons = openFromNav(1, KyzhCouponActivity.class);
        assertTrue(SdkTestSupport.idleUntil(() -> coupons.listView.getAdapter().getCount() == 3));
        View first = row(coupons.listView, 0);
        assertEquals("满10元减1元", text(first, "tv3"));
        assertEquals("剩余可领取1 次", text(first, "tv4"));

        // A reload installs a new adapter, so a changed adapter marks the reload as done.
        ListAdapter before = coupons.listView.getAdapter();
        first.findViewById(CPResourceUtil.getId("btGet")).performClick();
        assertTrue(SdkTestSupport.idleUntil(() -> coupons.listView.getAdapter() != before
                && coupons.listView.getAdapter().getCount() == 3));
        assertEquals("1", server.last("GetCoupon").get("id"));
        // Two Coupon requests: the first load and the reload after claiming.
        assertEquals(2, server.count("Coupon"));
        View taken = row(coupons.listView, 0);
        // The claimed coupon's remaining count drops from 1 to 0.
        assertEquals("已领取", text(taken, "tv3"));
        assertEquals("剩余可领取0 次", text(taken, "tv4"));
        assertEquals("剩余可领取2 次", text(row(coupons.listView, 1), "tv4"));
        // A claimable coupon's row, recycled for the taken one, takes no taps.
        View recycled = coupons.listView.getAdapter().getView(0, row(coupons.listView, 1), coupons.listView);
        // Reusing row 1 as convertView for the claimed row checks that the adapter drops the claim
        // listener on recycled rows.
        assertFalse(recycled.findViewById(CPResourceUtil.getId("btGet")).hasOnClickListeners());
    }

    @Test
    public void newsDetailDecodesItsHtml() {
        KyzhNewsActivity news = openFromNav(2, KyzhNewsActivity.class);
        assertTrue(SdkTestSupport.idleUntil(() -> news.listView.getAdapter().getCount() == 3));
        assertEquals("公测开启公告", text(row(news.listView, 0), "tvTitle"));
        assertEquals("防沉迷系统说明", text(row(news.listView, 2), "tvTitle"));

        // Tapping row 0 starts the detail screen with id "1".
        news.listView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));
        KyzhNewsDetailActivity detail = Robolectric.buildActivity(KyzhNewsDetailActivity.class, intent).setup().get();
        // The title arrives asynchronously, so the wait ends only when it matches.
        assertTrue(SdkTestSupport.idleUntil(() -> "公测开启公告".contentEquals(detail.titleView.getText())));
        // The WebView must receive the markup itself, not its escaped text.
        assertEquals("<h3>公测开启</h3><p>全平台公测已开启，登录即送新手礼包。</p>",
                shadowOf(detail.webView).getLastLoadDataWithBaseURL().data);
    }
}
