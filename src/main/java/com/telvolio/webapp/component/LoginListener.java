/*
 * Callback contract through which third-party login flows report either the collected platform
 * data or a failure message.
 */
package com.telvolio.webapp.component;

import com.telvolio.webapp.modes.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录结果
 */
public interface LoginListener {

    void loginSuccess(int type, String url, String callback, SHARE_MEDIA platform, String openId, Map<String, Object> data);

    void loginError(String message);
}
