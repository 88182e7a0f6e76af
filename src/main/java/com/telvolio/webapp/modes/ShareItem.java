/*
 * A share request from the page, filled by Gson or by the five-argument constructor. That
 * constructor leaves platform null, so ShareUtils falls back to the system share.
 */
package com.telvolio.webapp.modes;

/**
 * 分享数据（JS 传入的 JSON）
 */
public class ShareItem {

    public String title;
    public String content;
    public String imageurl;
    public String targetUrl;
    public String platform;
    public String callbackMethod;

    public ShareItem() {
    }

    public ShareItem(String title, String content, String imageurl, String targetUrl, String callbackMethod) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
        this.callbackMethod = callbackMethod;
    }
}
