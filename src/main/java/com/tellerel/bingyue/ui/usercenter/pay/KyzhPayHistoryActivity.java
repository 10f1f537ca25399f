/*
 * Shows the user's recharge history: onCreate binds the views, creates the list adapter, then
 * loadPayHistory asks ApiActions for a page of orders. The listener writes the total amount and
 * order count into the header and hands the order list to the adapter, which draws each order in a
 * recycled row through a ViewHolder. Before orders arrive, or when the list is empty, the adapter
 * reports zero rows and the ListView shows its empty view.
 */
package com.tellerel.bingyue.ui.usercenter.pay;

import app.auth.ApiActions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.PayHistory;
import com.tellerel.bingyue.listener.PayHistoryListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.ImageUtils;
import com.tellerel.bingyue.weight.TitleView;

import java.util.ArrayList;

public class KyzhPayHistoryActivity extends KyzhBaseActivity {
    public TextView moneyView;
    public TextView countView;
    public ListView orderList;
    public PayHistoryAdapter adapter;
    /**
     * Starts at 1 and is not changed in this class, so each request asks for the first page.
     */
    public int page = 1;

    public final void loadPayHistory() {
        ApiActions.loadPayHistory(this, this.page, new PayHistoryListener() {
            @Override
            public void payHistory(String count, String money, int page, int maxPage, ArrayList<PayHistory.Order> orders) {
                KyzhPayHistoryActivity.this.moneyView.setText(money);
                // A count of "3" shows as "共计3 笔".
                KyzhPayHistoryActivity.this.countView.setText("共计" + count + " 笔");
                // Replaces the whole list shown rather than appending to it.
                KyzhPayHistoryActivity.this.adapter.setOrders(orders);
            }
        });
    }

    public final void setupAdapter() {
        this.adapter = new PayHistoryAdapter(this);
        this.orderList.setAdapter(this.adapter);
    }

    public final void initPlaceholder() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_payhistory"));
        ((TitleView) findViewById(CPResourceUtil.getId("titleView"))).setText("充值记录");
        this.moneyView = findViewById(CPResourceUtil.getId("tv1"));
        this.countView = findViewById(CPResourceUtil.getId("tv2"));
        this.orderList = findViewById(CPResourceUtil.getId("rvPayHistory"));
        // Shown whenever the adapter count is zero, including the time before the first response.
        this.orderList.setEmptyView(findViewById(CPResourceUtil.getId("rl_empty")));
        // Must come before loadPayHistory because the response callback writes into the adapter.
        setupAdapter();
        initPlaceholder();
        loadPayHistory();
    }

    /**
     * Launches the screen from any Context; KyzhPayActivity uses it for its history button.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, KyzhPayHistoryActivity.class));
    }

    public class PayHistoryAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<PayHistory.Order> orders;
        public LayoutInflater inflater;

        public PayHistoryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setOrders(ArrayList<PayHistory.Order> list) {
            // Keeps the caller's list itself, not a copy, and redraws the rows at once.
            this.orders = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Orders is null until the first response, and this returns 0 in that case.
            return this.orders == null ? 0 : this.orders.size();
        }

        @Override
        public Object getItem(int position) {
            return this.orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since orders carry no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Builds a row and its holder only when there is no recycled view; a recycled view
            // carries its holder in its tag.
            if (convertView == null) {
                // Inflated with no parent, so the list adds the row itself.
                convertView = this.inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_payhistory"), null, false);
                viewHolder = new ViewHolder();
                viewHolder.iconView = convertView.findViewById(CPResourceUtil.getId("iv1"));
                viewHolder.paymentView = convertView.findViewById(CPResourceUtil.getId("tv1"));
                viewHolder.moneyView = convertView.findViewById(CPResourceUtil.getId("tv2"));
                viewHolder.timeView = convertView.findViewById(CPResourceUtil.getId("tv3"));
                viewHolder.statusView = convertView.findViewById(CPResourceUtil.getId("tv4"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PayHistory.Order order = this.orders.get(position);
            // The cast holds because setupAdapter passes this activity as the context.
            ImageUtils.loadImage((Activity) this.context, order.icon, viewHolder.iconView);
            viewHolder.paymentView.setText(order.payment);
            viewHolder.moneyView.setText(order.money);
            viewHolder.timeView.setText(order.order_time);
            viewHolder.statusView.setText(order.status);
            return convertView;
        }

        /**
         * Caches the five row views so that rebinding a recycled row skips findViewById.
         */
        public class ViewHolder {
            public ImageView iconView;
            public TextView paymentView;
            public TextView moneyView;
            public TextView timeView;
            public TextView statusView;
        }
    }
}
