/*
 * Mutable holder for a login's uid, user name, token, password and two ints.
 */
package com.tellerel.bingyue.beans;

public class AccountLogin {
    public String login_uid;
    public String user_name;
    public String token;
    public int small_num;
    public int idcard_verify;
    public String passwd;
}
