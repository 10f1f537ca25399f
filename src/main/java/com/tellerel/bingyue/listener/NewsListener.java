package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.NewsListItem;

import java.util.ArrayList;

/**
 * Delivers one page of news with its page number and the last page number.
 */
public interface NewsListener {
    void getNewsList(int page,int maxPage,ArrayList<NewsListItem.News> newsList);
}
