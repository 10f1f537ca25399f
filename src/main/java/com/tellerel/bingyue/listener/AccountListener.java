package com.tellerel.bingyue.listener;

/**
 * Callback for account requests; success passes the login token and the uid.
 */
public interface AccountListener extends BaseListener{
    void success(String token,String uid);
}
