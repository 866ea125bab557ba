/*
 * An immutable record of one feed entry. The five Strings passed to the constructor are kept
 * unchanged and read through getters, and nothing here converts, trims or validates the link or
 * the date text.
 */
package com.tordavia.android.v.b.rssfeeds;

/**
 * One news feed entry.
 */
public class RssFeedModel {

    private String title;
    private String link;
    private String date;
    private String content;
    private String description;

    public RssFeedModel(String title, String link, String date, String content, String description) {
        this.title = title;
        this.link = link;
        this.date = date;
        this.content = content;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }
}
