/*
 * Float ball menu screen. It loads ball data behind a loading dialog, fills the head image, the
 * name and a grid of nav links, and offers user center, open-server info and logout. A tap on a
 * grid item opens that item's url in WebActivity, and an item without a url does nothing.
 * SmallAccountAdapter is a separate adapter for the sub-account chooser. A row's login button logs
 * in with that row's uid; on success it passes the login token and uid to each account listener
 * that is set, and finishes the host when the host is the login screen.
 */
package com.tellerel.bingyue.ui.usercenter.ball;

import app.auth.ApiActions;
import app.auth.LoginHelper;
import app.config.AppConfig;

import android.app.Activity;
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
import com.tellerel.bingyue.beans.SmallInfo;
import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.listener.BallListener;
import com.tellerel.bingyue.listener.LoginListener;
import com.tellerel.bingyue.ui.customs.WebActivity;
import com.tellerel.bingyue.ui.login.KyzhLoginActivity;
import com.tellerel.bingyue.ui.usercenter.KyzhUserCenterActivity;
import com.tellerel.bingyue.ui.usercenter.OpenServiceActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.DialogUtils;
import com.tellerel.bingyue.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 悬浮球菜单：用户头像、昵称和导航，进入个人中心、开服信息或退出登录。
 */
public class KyzhBallActivity extends KyzhBaseActivity {
    /**
     * These are set in onCreate from the kyzh_activity_ball layout; the ball callback writes to
     * them once data arrives.
     */
    public ImageView headImage;
    public TextView nameView;
    public GridView ballGrid;
    public NavAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_ball"));
        headImage = findViewById(CPResourceUtil.getId("ivHead"));
        nameView = findViewById(CPResourceUtil.getId("tvName"));
        ballGrid = findViewById(CPResourceUtil.getId("gvBall"));
        adapter = new NavAdapter(this);
        ballGrid.setAdapter(adapter);
        // position indexes navItems directly; a click can only come once setNavItems has filled
        // the grid, because getCount reports 0 while the list is null.
        ballGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BallInfo.Nav nav = adapter.navItems.get(position);
                if (!TextUtils.isEmpty(nav.url)) {
                    WebActivity.launch(KyzhBallActivity.this, nav.title, nav.url);
                }
            }
        });
        findViewById(CPResourceUtil.getId("tv1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhUserCenterActivity.launch(KyzhBallActivity.this);
            }
        });
        findViewById(CPResourceUtil.getId("tv2")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenServiceActivity.start(KyzhBallActivity.this);
            }
        });
        findViewById(CPResourceUtil.getId("tv3")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout goes through KyzhLib with its stored listener, and this menu then closes.
                KyzhLib.logOut(KyzhLib.logoutListener);
                finish();
            }
        });
        findViewById(CPResourceUtil.getId("close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loading dialog is shown while loadBall fetches the user and nav data.
        DialogUtils.loadingStart(this, "正在加载,请稍后...");
        ApiActions.loadBall(this, new BallListener() {
            @Override
            public void ball(BallInfo info) {
                // info.user must not be null here; a null nav only leaves the grid empty, because
                // getCount treats null as zero.
                nameView.setText(info.user.user_name);
                ImageUtils.loadImage(KyzhBallActivity.this, info.user.head, headImage);
                adapter.setNavItems(info.nav);
            }

            @Override
            public void ball(BallInfo info, Boolean loaded) {
                // Both callback forms render the same way here, and the loaded flag is ignored,
                // unlike on the login screen.
                ball(info);
            }
        });
    }

    /**
     * 导航格子：图标和标题。
     */
    public static class NavAdapter extends BaseAdapter {
        /**
         * Null until setNavItems is called; getCount guards against this, so getItem and getView
         * only get positions below that count.
         */
        public ArrayList<BallInfo.Nav> navItems;
        public Activity activity;

        public NavAdapter(Activity activity) {
            this.activity = activity;
        }

        public void setNavItems(ArrayList<BallInfo.Nav> navItems) {
            this.navItems = navItems;
            // notifyDataSetChanged makes the grid ask getCount again and redraw its rows.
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
            // The position serves as the id, so ids change whenever the list changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is, and only its icon and title are bound again
            // below.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(CPResourceUtil.getLayoutId("kyzh_activity_ball_item"), null, false);
            }
            BallInfo.Nav nav = navItems.get(i);
            // The icon loads in the background; a recycled row keeps its earlier image until the
            // new one arrives, and keeps it if the download fails.
            ImageUtils.loadImage(activity, nav.icon, view.findViewById(CPResourceUtil.getId("iv1")));
            ((TextView) view.findViewById(CPResourceUtil.getId("tv1"))).setText(nav.title);
            return view;
        }
    }

    /**
     * 小号列表：选择一个小号后关闭列表，以其 uid 登录，回调给游戏并关闭登录页。
     */
    public static class SmallAccountAdapter extends BaseAdapter {
        /**
         * Null until setSmallInfos is called; getCount reports 0 until then, so no row is built
         * before data arrives.
         */
        public ArrayList<SmallInfo> smallInfos;
        public Activity activity;

        /**
         * num is the sub-account count the login reported; the rows come from setSmallInfos.
         */
        public SmallAccountAdapter(Activity activity, int num) {
            this.activity = activity;
        }

        public void setSmallInfos(ArrayList<SmallInfo> smallInfos) {
            this.smallInfos = smallInfos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return smallInfos == null ? 0 : smallInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return smallInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(CPResourceUtil.getLayoutId("kyzh_item_change_num"), null, false);
            }
            final SmallInfo info = smallInfos.get(i);
            ((TextView) view.findViewById(CPResourceUtil.getId("tvName"))).setText(info.nickname);
            ((TextView) view.findViewById(CPResourceUtil.getId("tvTime"))).setText(info.last_time);
            // A new listener is set on every bind, so a recycled row always logs in with the uid
            // of the row it now shows.
            view.findViewById(CPResourceUtil.getId("btLogin")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes any loading dialog that is still showing before the uid login starts.
                    DialogUtils.dismissLoadingDialog();
                    LoginHelper.loginByUid(activity, info.uid, new LoginListener() {
                        @Override
                        public void login(Boolean success) {
                            if (success) {
                                // Each of the two game listeners is told only if it is set, and
                                // each gets the token and uid that AppConfig holds after the
                                // login.
                                if (KyzhLib.accountListener != null) {
                                    KyzhLib.accountListener.success(AppConfig.loginToken, AppConfig.uid);
                                }
                                if (KyzhLib.accountOneKeyListener != null) {
                                    KyzhLib.accountOneKeyListener.success(AppConfig.loginToken, AppConfig.uid);
                                }
                                // Only the login screen is finished; if another activity hosts the
                                // chooser, that activity stays open.
                                if (activity instanceof KyzhLoginActivity) {
                                    activity.finish();
                                }
                            }
                        }
                    });
                }
            });
            return view;
        }
    }
}
