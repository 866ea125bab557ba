/*
 * Holds app-wide mutable strings: the API base address, a feed address and a preference name.
 */
package com.tordavia.android.v.b.utils;

public class GlobalConstants {
    public static String PREF_NAME = "connect";
    public static String BASE_URL = "https://api.skillnet.example";
    public static String RSS_URL = "http://feeds.example/feed/";
}
