/*
 * Callback receiving an ArrayList of Coupon objects through one method.
 */
package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.Coupon;

import java.util.ArrayList;

public interface ListCouponAdapter {
    void getCouponList(ArrayList<Coupon> coupons);
}
