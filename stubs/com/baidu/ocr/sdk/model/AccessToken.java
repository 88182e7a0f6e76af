/* Stand-in for the unserved Baidu OCR SDK: AccessToken. */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return token;
    }
}
