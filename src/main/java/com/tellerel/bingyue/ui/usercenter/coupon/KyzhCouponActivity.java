/*
 * Shows the user's coupons in a list and lets them claim one. Each call to loadCoupons attaches a
 * fresh, empty adapter and then asks ApiActions for the coupons; the callback hands the list to
 * that adapter. A coupon's claim button calls receiveCoupon, and on success the whole list is
 * reloaded without the loading indicator, so each row reflects the counts the server returns.
 * While the adapter has no rows, the list shows the empty view.
 */
package com.tellerel.bingyue.ui.usercenter.coupon;

import app.auth.ApiActions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.Coupon;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.listener.ListCouponAdapter;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.weight.TitleView;

import java.util.ArrayList;

public class KyzhCouponActivity extends KyzhBaseActivity {

    /**
     * Assigned in onCreate before the first loadCoupons call; loadCoupons sets its adapter, so
     * calling it before onCreate would fail on a null list.
     */
    public ListView listView;

    /**
     * Launches the screen with a plain intent and no extras; nothing here reads any.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, KyzhCouponActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_coupon"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("代金券");
        listView = findViewById(CPResourceUtil.getId("rvCoupon"));

        View view = findViewById(CPResourceUtil.getId("rl_empty"));
        // The empty view appears whenever getCount is 0. That covers the time before the response
        // arrives as well as an empty or null result.
        listView.setEmptyView(view);
        // The first load passes true; the reload after a claim passes false.
        loadCoupons(true);
    }

    public final void loadCoupons(boolean showLoading) {
        // A new adapter per call replaces the old one, so stale rows disappear at once and the
        // list stays empty until the callback runs.
        CouponAdapter adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
        ApiActions.loadCoupons(this, showLoading, new ListCouponAdapter() {
            @Override
            public void getCouponList(ArrayList<Coupon> list) {
                // Replaces the list and notifies the ListView. A null list gives a count of 0, so
                // the empty view shows.
                adapter.setCoupons(list);
            }
        });
    }

    /**
     * Static entry point used by a row's claim callback to reload the list after a successful
     * claim.
     */
    public static void refreshCoupons(KyzhCouponActivity couponActivity, boolean showLoading) {
        couponActivity.loadCoupons(showLoading);
    }

    /**
     * Inner class, so getView can reach the activity's resources and pass the activity to
     * ApiActions.
     */
    public class CouponAdapter extends BaseAdapter {

        public ArrayList<Coupon> coupons;
        public LayoutInflater inflater;

        public CouponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setCoupons(ArrayList<Coupon> coupons) {
            this.coupons = coupons;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null guard for the time between adapter creation and the first setCoupons call.
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            // No null check here; the ListView only asks for positions below getCount, which is 0
            // while coupons is null.
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponViewHolder viewHolder;
            // The first inflation caches the five child views in the row's tag. A recycled row
            // reuses them, so every field must be reset below for the new coupon.
            if (convertView == null) {
                // Inflated with no parent and not attached; the ListView adds the row itself.
                convertView = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_coupon"), null, false);
                viewHolder = new CouponViewHolder();
                viewHolder.button = convertView.findViewById(CPResourceUtil.getId("btGet"));
                viewHolder.priceView = convertView.findViewById(CPResourceUtil.getId("tv2"));
                viewHolder.nameView = convertView.findViewById(CPResourceUtil.getId("tv3"));
                viewHolder.remainView = convertView.findViewById(CPResourceUtil.getId("tv4"));
                viewHolder.expiryView = convertView.findViewById(CPResourceUtil.getId("tv5"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CouponViewHolder) convertView.getTag();
            }
            // The coupon for this position is captured by the click listener below, so a claim
            // always sends the id of the coupon shown when the row was bound.
            Coupon coupon = coupons.get(position);
            viewHolder.priceView.setText(coupon.jian);
            viewHolder.nameView.setText(coupon.name);
            // The same num field drives the check below. For example, num "3" shows a count of 3
            // and an active button, while only the exact string "0" disables it.
            viewHolder.remainView.setText("剩余可领取" + coupon.num + " 次");
            viewHolder.expiryView.setText("有效期至" + coupon.end_time);
            // No claims left: show the coupon as already taken
            if (TextUtils.equals(coupon.num, "0")) {
                // A recycled row's click listener is dropped, so a taken coupon takes no taps.
                viewHolder.button.setOnClickListener(null);
                viewHolder.button.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("bgF5")));
                // Overwrites the name set a few lines above, so a taken coupon shows the taken
                // label instead of its name.
                viewHolder.nameView.setText("已领取");
                viewHolder.button.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
            } else {
                // Background and text colour go back to the layout's, for a row recycled from a
                // taken coupon.
                viewHolder.button.setBackgroundResource(CPResourceUtil.getDrawableId("kyzh_login_button_bg_l_to_r"));
                viewHolder.button.setTextColor(getResources().getColor(CPResourceUtil.getColorId("white")));
                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends this row's coupon id. Only the success callback reloads the list.
                        ApiActions.receiveCoupon(KyzhCouponActivity.this, coupon.id, new EmptyListener() {
                            @Override
                            public void notice() {
                                refreshCoupons(KyzhCouponActivity.this, false);
                            }
                        });
                    }
                });
            }
            return convertView;
        }

        /**
         * Per-row cache of the views found at inflation, stored as the row's tag.
         */
        public class CouponViewHolder {
            public TextView button;
            public TextView priceView;
            public TextView nameView;
            public TextView remainView;
            public TextView expiryView;
        }
    }

}
