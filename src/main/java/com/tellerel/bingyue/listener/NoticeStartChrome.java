/*
 * Callback with one no-argument method, noticeStartWeb, that carries no data.
 */
package com.tellerel.bingyue.listener;

public interface NoticeStartChrome {
    void noticeStartWeb();
}
