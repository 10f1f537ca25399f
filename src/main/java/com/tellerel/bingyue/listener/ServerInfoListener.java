/*
 * Callback receiving an ArrayList of ServerInfo entries in one call.
 */
package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.ServerInfo;

import java.util.ArrayList;

public interface ServerInfoListener {
    void getServer(ArrayList<ServerInfo> arrayList);
}
