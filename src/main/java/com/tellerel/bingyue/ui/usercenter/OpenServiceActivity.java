/*
 * Shows a list of server entries. onCreate inflates the layout, attaches a ServerAdapter and an
 * empty view to the ListView, and then requests the list through ApiActions.loadServers. When the
 * listener's getServer callback runs, the list goes to the adapter, which swaps its reference and
 * calls notifyDataSetChanged so the ListView redraws. Until that happens the adapter reports zero
 * rows, so the empty view is what the user sees.
 */
package com.tellerel.bingyue.ui.usercenter;

import app.auth.ApiActions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.ServerInfo;
import com.tellerel.bingyue.listener.ServerInfoListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.weight.TitleView;

import java.util.ArrayList;

public class OpenServiceActivity extends KyzhBaseActivity {


    public ListView listView;

    public ServerAdapter adapter;

    public static void start(Context context){
        Intent intent = new Intent(context, OpenServiceActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name at runtime through CPResourceUtil
        // rather than through generated R constants.
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_open_service"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("开服信息");
        listView = findViewById(CPResourceUtil.getId("list"));
        adapter = new ServerAdapter(this);
        listView.setAdapter(adapter);
        View emptyView = findViewById(CPResourceUtil.getId("rl_empty"));
        // The ListView shows this view whenever getCount returns 0. That is the case both before
        // the callback arrives and when the server returns an empty list.
        listView.setEmptyView(emptyView);

        // The adapter is already attached at this point, so the callback only has to hand over the
        // data.
        ApiActions.loadServers(this, new ServerInfoListener() {
            @Override
            public void getServer(ArrayList<ServerInfo> servers) {
                adapter.setServers(servers);
            }
        });
    }

    public class ServerAdapter extends BaseAdapter{

        public LayoutInflater inflater;
        /**
         * Null until setServers is first called. getCount treats null as zero rows, so the
         * ListView does not call getView or getItem before data exists.
         */
        public ArrayList<ServerInfo> servers;

        public void setServers(ArrayList<ServerInfo> servers) {
            // The list is kept by reference. notifyDataSetChanged makes the ListView call getCount
            // and getView again.
            this.servers = servers;
            notifyDataSetChanged();
        }
        public ServerAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return servers==null?0:servers.size();
        }

        @Override
        public Object getItem(int position) {
            return servers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so an id is not stable if the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. The ViewHolder stored in the tag keeps the three lookups from
            // repeating, so findViewById only runs for newly inflated rows.
            if(convertView==null){
                // The row is inflated with a null parent, so no parent layout params are applied
                // to its root.
                convertView = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_open_service"), null, false);
                holder = new ViewHolder();
                holder.timeView = convertView.findViewById(CPResourceUtil.getId("tvTime"));
                holder.nameView = convertView.findViewById(CPResourceUtil.getId("tvName"));
                holder.stateView = convertView.findViewById(CPResourceUtil.getId("tvState"));
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            ServerInfo info = servers.get(position);
            holder.timeView.setText(info.getCreate_time());
            holder.nameView.setText(info.getServer_name());
            holder.stateView.setText(info.server_status);
            return convertView;
        }

        public class ViewHolder{
            public TextView timeView,nameView,stateView;
        }
    }
}
