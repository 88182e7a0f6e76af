/*
 * Gson target for a third-party login request from the page; it has no constructor or getters, and
 * its fields are read directly.
 */
package com.telvolio.webapp.modes;

/**
 * 第三方登录数据（JS 传入的 JSON）
 */
public class LoginItem {

    public String platform;
    public String forwardurl;
    public String callbackMethod;
}
