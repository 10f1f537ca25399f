/*
 * Shows the user center, a list of account rows and a grid of navigation items. Views are found
 * once in onCreate. On each onResume, setupItems sets the fixed labels and calls
 * ApiActions.loadBallWithFinish. Its callback fills in the user's details, builds a new grid
 * adapter and calls applyUserInfo, which sets the labels and click targets that depend on bind and
 * verification state. Because this runs on each resume, coming back from a bind, unbind or verify
 * screen loads and shows the data again.
 */
package com.tellerel.bingyue.ui.usercenter;

import app.auth.ApiActions;
import app.config.AppConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.BallInfo;
import com.tellerel.bingyue.listener.BallListener;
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
import com.tellerel.bingyue.ui.usercenter.verify.KyzhVerifyActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.ImageUtils;
import com.tellerel.bingyue.utils.ToastUtils;
import com.tellerel.bingyue.weight.InfoView;

import java.util.ArrayList;

public class KyzhUserCenterActivity extends KyzhBaseActivity {
    /**
     * Found once in onCreate; setupItems and applyUserInfo write labels and listeners to them on
     * every resume.
     */
    public InfoView emailInfo, accountInfo, phoneInfo, verifyInfo, passwordInfo, aboutInfo, serviceInfo, versionInfo;
    public ImageView headImage;
    public GridView ballGrid;
    /**
     * Set in the load callback and passed on by the account row's click, so before the first reply
     * arrives it is null.
     */
    public String userName;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, KyzhUserCenterActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_user_center"));
        emailInfo = findViewById(CPResourceUtil.getId("infoEmail"));
        headImage = findViewById(CPResourceUtil.getId("ivHead"));
        versionInfo = findViewById(CPResourceUtil.getId("ivVersion"));
        accountInfo = findViewById(CPResourceUtil.getId("ifv1"));
        phoneInfo = findViewById(CPResourceUtil.getId("infoPhone"));
        verifyInfo = findViewById(CPResourceUtil.getId("infoVerify"));
        passwordInfo = findViewById(CPResourceUtil.getId("infoPassword"));
        aboutInfo = findViewById(CPResourceUtil.getId("infoAbout"));
        serviceInfo = findViewById(CPResourceUtil.getId("infoService"));
        ballGrid = findViewById(CPResourceUtil.getId("gvBall"));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Run here, not in onCreate, so the data is fetched again whenever the screen comes back
        // to the front.
        setupItems();
    }

    /**
     * Sets the fixed titles and the version text, then starts the load. Each call sets the row and
     * grid listeners anew, replacing those from the last resume.
     */
    public final void setupItems() {

        versionInfo.setInfo("V2.1.5");
        accountInfo.setTitle("账号安全");
        accountInfo.setEdit(">");
        accountInfo.setItemViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoffActivity.start(KyzhUserCenterActivity.this, userName);
            }
        });
        passwordInfo.setTitle("密码");
        passwordInfo.setEdit("修改");
        verifyInfo.setTitle("实名认证");
        // The state-dependent edit labels here are overwritten by applyUserInfo once the reply
        // arrives; until then the verify and phone rows show the verified wording.
        verifyInfo.setEdit("已实名");
        emailInfo.setTitle("邮箱");
        emailInfo.setEdit("修改");
        phoneInfo.setTitle("手机号");
        phoneInfo.setEdit("解绑");

        versionInfo.setTitle("版本号");
        serviceInfo.setTitle("帮助与反馈");
        serviceInfo.setEdit(">");
        aboutInfo.setTitle("关于我们");
        aboutInfo.setEdit(">");

        // Only the one-argument ball callback does work; the overload with a loaded flag is left
        // empty.
        ApiActions.loadBallWithFinish(this, new BallListener() {
            @Override
            public void ball(BallInfo info) {
                userName = info.user.user_name;
                emailInfo.setInfo(info.user.email);
                accountInfo.setInfo(info.user.user_name);
                phoneInfo.setInfo(info.user.mobile);
                ImageUtils.loadImage(KyzhUserCenterActivity.this, info.user.head, headImage);
                // A new adapter is built on each reply, so each resume replaces the grid's
                // contents.
                NavAdapter adapter = new NavAdapter(KyzhUserCenterActivity.this);
                if (getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    // Three columns in portrait, one in landscape.
                    ballGrid.setNumColumns(3);
                } else {
                    ballGrid.setNumColumns(1);
                }
                ballGrid.setAdapter(adapter);

                // Set after setAdapter; setNavItems calls notifyDataSetChanged, so the grid
                // redraws with the new list.
                adapter.setNavItems(info.nav);
                applyUserInfo(info.user);

            }

            @Override
            public void ball(BallInfo info, Boolean loaded) {

            }
        });

        ballGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The screen opened depends only on the item's position, not on its title or icon:
                // 0 opens gifts, 1 coupons and any other position news.
                switch (position) {
                    case 0:
                        KyzhGiftActivity.start(KyzhUserCenterActivity.this);
                        break;
                    case 1:
                        KyzhCouponActivity.start(KyzhUserCenterActivity.this);
                        break;
                    default:
                        KyzhNewsActivity.start(KyzhUserCenterActivity.this);
                        break;
                }

            }
        });
    }


    /**
     * The flag "1" means verified for each field. idcardVerified is set to the identity verification
     * state. Each listener reads the user captured here, so it reflects the last reply.
     */
    public final void applyUserInfo(BallInfo.User user) {
        // A null flag does not equal "1", so a missing field counts as not verified or not bound.
        AppConfig.idcardVerified = TextUtils.equals(user.idcard_verify, "1");
        verifyInfo.setEdit(TextUtils.equals(user.idcard_verify, "1") ? "已实名" : "去认证");
        emailInfo.setEdit(TextUtils.equals(user.email_verify, "1") ? "已绑定" : "绑定");
        phoneInfo.setEdit(TextUtils.equals(user.mobile_verify, "1") ? "解绑" : "绑定");
        // When the phone is not verified this opens the bind screen; otherwise the unbind screen,
        // given the current number.
        phoneInfo.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(user.mobile_verify, "1")) {
                    KyzhBindphoneActivity.start(KyzhUserCenterActivity.this);
                } else {
                    KyzhUnbindphoneActivity.start(KyzhUserCenterActivity.this, user.mobile);
                }
            }
        });

        // Same choice for email: bind when not verified, otherwise unbind with the current
        // address.
        emailInfo.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(user.email_verify, "1")) {
                    KyzhBindEmailActivity.start(KyzhUserCenterActivity.this);
                } else {
                    KyzhUnbindemailActivity.start(KyzhUserCenterActivity.this, user.email);
                }
            }
        });
        verifyInfo.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(user.idcard_verify, "1")) {
                    ToastUtils.showL(KyzhUserCenterActivity.this, "您已实名");
                } else {
                    KyzhVerifyActivity.start(KyzhUserCenterActivity.this);
                }
            }
        });

        serviceInfo.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhServiceActivity.start(KyzhUserCenterActivity.this);
            }
        });

        aboutInfo.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhAboutActivity.start(KyzhUserCenterActivity.this);
            }
        });

        // Changing the password needs a phone number. TextUtils.isEmpty treats null like an empty
        // string, so both show the toast.
        passwordInfo.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(user.mobile)) {
                    ToastUtils.showL(KyzhUserCenterActivity.this, "请先绑定手机号");
                } else {
                    KyzhChangePasswordActivity.startWithPhone(KyzhUserCenterActivity.this, user.mobile);
                }
            }
        });
    }

    /**
     * Feeds the navigation grid. getCount is 0 until setNavItems gives it a list, so getItem and
     * getView are only reached after that.
     */
    public class NavAdapter extends BaseAdapter {

        public ArrayList<BallInfo.Nav> navItems;
        public Context context;
        public LayoutInflater inflater;

        public NavAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }


        public void setNavItems(ArrayList<BallInfo.Nav> navItems) {
            this.navItems = navItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return navItems == null ? 0 : navItems.size();
        }

        @Override
        public Object getItem(int i) {
            return navItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row through the ViewHolder kept in its tag, so lookups by id happen
         * only when a row is first inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so the grid sizes the row itself.
                view = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_activity_usercenter_item"), null, false);
                holder.icon = view.findViewById(CPResourceUtil.getId("iv1"));
                holder.titleView = view.findViewById(CPResourceUtil.getId("title"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            BallInfo.Nav navItem = navItems.get(i);
            // The adapter is only built with this activity as its context, so the cast to Activity
            // holds.
            ImageUtils.loadImage((Activity) context, navItem.icon, holder.icon);
            holder.titleView.setText(navItem.title);

            // Text colour follows orientation: the textColor_33 resource in portrait, white in
            // landscape.
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                holder.titleView.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor_33")));
            } else {
                holder.titleView.setTextColor(Color.WHITE);
            }

            return view;
        }

        /**
         * Holds a row's icon and title views so recycled rows skip the findViewById calls.
         */
        public class ViewHolder {
            public ImageView icon;
            public TextView titleView;
        }
    }
}
