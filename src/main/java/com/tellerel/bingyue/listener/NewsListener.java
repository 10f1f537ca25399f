package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.NewsListItem;

import java.util.ArrayList;

/**
 * Delivers one page of news with total and category alongside.
 */
public interface NewsListener {
    void listener(int total,int category,ArrayList<NewsListItem.News> bean);
}
