/*
 * Groups one User with a list of Nav entries; user and nav start null, while every string field in
 * both inner classes starts empty.
 */
package com.tellerel.bingyue.beans;

import java.util.ArrayList;

public class BallInfo {

    public User user;
    public ArrayList<Nav> nav;

    /**
     * Non-static inner class, so building one needs an enclosing BallInfo instance, as Nav does.
     */
    public class User {
        public String user_name = "";
        public String head = "";
        public String pet_name = "";
        public String email = "";
        public String email_verify = "";
        public String mobile = "";
        public String mobile_verify = "";
        public String idcard_verify = "";
    }

    public class Nav {
        public String title = "";
        public String icon = "";
        public int type = 0;
        public String url = "";
        public boolean isShowRedCircle = false;
    }
}
