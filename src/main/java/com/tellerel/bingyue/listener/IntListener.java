/*
 * Callback passing a single int to whichCheck and nothing else.
 */
package com.tellerel.bingyue.listener;

public interface IntListener {
    void whichCheck(int which);
}
