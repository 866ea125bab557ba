package com.hudomju.swipe.adapter;

/**
 * Stand-in for com.hudomju:swipe's ListViewAdapter, which is not available here. The app uses it
 * only as a type argument.
 */
public class ListViewAdapter {
}
