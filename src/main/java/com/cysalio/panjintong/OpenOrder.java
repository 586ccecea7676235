package com.cysalio.panjintong;

/**
 * 外卖服务 (takeout web page, extras "newsUrl" and "title"): NewsDisplayActivity under this name.
 */
public class OpenOrder extends NewsDisplayActivity {
}
