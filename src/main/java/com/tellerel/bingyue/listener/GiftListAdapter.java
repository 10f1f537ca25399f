/*
 * Callback receiving an ArrayList of Gift objects through one method.
 */
package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.Gift;

import java.util.ArrayList;

public interface GiftListAdapter {
    void getListGift(ArrayList<Gift> gifts);
}
