package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.PayHistory;

import java.util.ArrayList;

/**
 * Delivers the order count, the paid total, the page and last page, and that page's orders.
 */
public interface PayHistoryListener {
    void payHistory(String count,String money,int page,int maxPage,ArrayList<PayHistory.Order> orders);
}
