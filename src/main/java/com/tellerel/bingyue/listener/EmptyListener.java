/*
 * Callback with a single no-argument notice method that carries no data.
 */
package com.tellerel.bingyue.listener;

public interface EmptyListener {
    void notice();
}
