/*
 * Callback reporting a login outcome as a single Boolean argument.
 */
package com.tellerel.bingyue.listener;

public interface LoginListener {
    void login(Boolean success);
}
