package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.PayHistory;

import java.util.ArrayList;

/**
 * Delivers paid totals, count, selected type and one page of orders.
 */
public interface PayHistoryListener {
    void payHistory(String coinPayNum,String cashNum,int total,int selectType,ArrayList<PayHistory.Order> data);
}
