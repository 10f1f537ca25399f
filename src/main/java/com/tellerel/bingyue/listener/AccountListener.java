package com.tellerel.bingyue.listener;

/**
 * Callback for account requests; success passes a message string and an id.
 */
public interface AccountListener extends BaseListener{
    void success(String s,String id);
}
