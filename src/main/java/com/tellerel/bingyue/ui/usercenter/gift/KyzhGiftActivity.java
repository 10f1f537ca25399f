/*
 * Shows the user's gift packs in a list and lets each one be redeemed. onCreate attaches an
 * adapter that starts empty, then asks ApiActions.loadGiftList for the gifts. The listener hands
 * the result to setGifts, which notifies the ListView so it asks the adapter for rows. Each row
 * shows a cover, name and content, and its button calls ApiActions.redeemGift with that gift's id.
 */
package com.tellerel.bingyue.ui.usercenter.gift;

import app.auth.ApiActions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.Gift;
import com.tellerel.bingyue.listener.GiftListAdapter;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.ImageUtils;
import com.tellerel.bingyue.weight.TitleView;

import java.util.ArrayList;

public class KyzhGiftActivity extends KyzhBaseActivity {

    public ListView listView;

    public static void start(Context context) {
        Intent intent = new Intent(context, KyzhGiftActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_gift"));
        listView = findViewById(CPResourceUtil.getId("rvGift"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("礼包");
        View emptyLayout = findViewById(CPResourceUtil.getId("rl_empty"));
        // The empty view appears whenever the adapter reports zero rows, both before loading
        // finishes and when the result is null or empty.
        listView.setEmptyView(emptyLayout);
        GiftAdapter adapter = new GiftAdapter(KyzhGiftActivity.this);
        listView.setAdapter(adapter);

        // The adapter is attached before the request so the callback only has to swap in data. The
        // list is held by the adapter, not by the activity.
        ApiActions.loadGiftList(KyzhGiftActivity.this, new GiftListAdapter() {
            @Override
            public void getListGift(ArrayList<Gift> gifts) {
                adapter.setGifts(gifts);
            }
        });


    }


    /**
     * Keeps the Context from its constructor and casts it to Activity for image loading and
     * redeeming, so it must be built with an Activity, as onCreate does.
     */
    public class GiftAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ArrayList<Gift> gifts;
        public Context context;

        public GiftAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setGifts(ArrayList<Gift> gifts) {
            this.gifts = gifts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list means nothing has loaded yet and counts as zero rows, so getItem and
            // getView are not asked for any position.
            return gifts == null ? 0 : gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder viewHolder;
            // Recycled rows reuse the holder stored in the tag, so each child view is looked up
            // only when its row is first inflated.
            if(convertView == null) {
                convertView = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_gift"), null, false);
                viewHolder = new GiftViewHolder();
                viewHolder.cover = convertView.findViewById(CPResourceUtil.getId("iv1"));
                viewHolder.nameView = convertView.findViewById(CPResourceUtil.getId("tv1"));
                viewHolder.contentView = convertView.findViewById(CPResourceUtil.getId("tv2"));
                viewHolder.actionButton = convertView.findViewById(CPResourceUtil.getId("btGet"));
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (GiftViewHolder) convertView.getTag();
            }
            Gift gift = gifts.get(position);
            ImageUtils.loadImage((Activity)context,gift.header,viewHolder.cover);
            viewHolder.nameView.setText(gift.cardname);
            viewHolder.contentView.setText(gift.content);
            // A new listener is set on every bind because a recycled button still holds the
            // previous gift's listener. The captured gift decides which id is redeemed.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiActions.redeemGift((Activity)context,gift.id);
                }
            });
            return convertView;
        }

        public class GiftViewHolder{
            public ImageView cover;
            public TextView nameView;
            public TextView contentView;
            public Button actionButton;
        }
    }


}
