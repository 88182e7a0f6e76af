/*
 * Platforms for sharing and login; ShareUtils matches the constant names against the page's
 * platform text without regard to case.
 */
package com.telvolio.webapp.modes;

/**
 * 分享/登录平台
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    QQ,
    QZONE,
    SINA,
    ALIPAY
}
