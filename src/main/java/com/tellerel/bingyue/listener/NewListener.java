/*
 * Callback handing over a single NewsListItem.News item through getNew.
 */
package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.NewsListItem;

public interface NewListener {
    void getNew(NewsListItem.News news);
}
