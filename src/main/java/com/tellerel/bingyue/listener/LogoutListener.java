/*
 * Callback with two success overloads, one taking two strings, plus inherited error.
 */
package com.tellerel.bingyue.listener;

public interface LogoutListener extends BaseListener{
    void success(String s,String id);
    void success();
}
