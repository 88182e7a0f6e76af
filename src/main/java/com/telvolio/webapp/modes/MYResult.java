/*
 * Immutable pair of code and access_token; the constructor takes code first and the token second,
 * the reverse of the field order.
 */
package com.telvolio.webapp.modes;

/**
 * 一键登录结果
 */
public class MYResult {

    private String access_token;
    private String code;

    public MYResult() {
    }

    public MYResult(String code, String access_token) {
        this.code = code;
        this.access_token = access_token;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getCode() {
        return code;
    }
}
