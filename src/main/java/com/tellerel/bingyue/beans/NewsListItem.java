/*
 * Holds a list of News items, null until set, plus p and max_p, both starting at zero.
 */
package com.tellerel.bingyue.beans;

import java.util.ArrayList;

public class NewsListItem {
    public ArrayList<News> list;
    public int p = 0;
    public int max_p = 0;

    public class News {
        public String title = "";
        public String time = "";
        public String id = "";
        public String content = "";
    }
}
