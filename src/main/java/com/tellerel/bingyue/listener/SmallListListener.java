/*
 * Generic callback that passes one value of type T to getlist.
 */
package com.tellerel.bingyue.listener;

public interface SmallListListener<T> {
    void getlist(T t);
}
