/*
 * Callback with success and error methods that each take one String.
 */
package com.tellerel.bingyue.listener;

public interface UserInfoListener {
    void success(String userinfo);
    void error(String error);
}
