/*
 * Pairs num and money strings with a list of nested Order entries, which starts null, and two ints
 * p and max_p.
 */
package com.tellerel.bingyue.beans;

import java.util.ArrayList;

public class PayHistory {
    /**
     * Static nested class, so it is built without a PayHistory instance; it is a separate type
     * from the top-level Order despite having the same fields.
     */
    public static class Order {
        public String oid = "";
        public String money = "";
        public String payment = "";
        public String order_time = "";
        public String icon = "";
        public String status = "";
    }

    public String num = "";
    public String money = "";

    public ArrayList<Order> list;

    public int p = 0;
    public int max_p = 0;
}
