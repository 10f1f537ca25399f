/*
 * Callback pairing a two-string success with BaseListener's inherited error(String).
 */
package com.tellerel.bingyue.listener;

public interface AccountOneKeyListener extends BaseListener{
    void success(String s,String uid);
}
