/*
 * Immutable pay request: the payment type, the raw data string and the page function to call back.
 * All three are fixed by the constructor, which does not check them for null.
 */
package com.telvolio.webapp.modes;

/**
 * 支付数据
 */
public class PayModel {

    private String paytype;
    private String data;
    private String callbackMethod;

    public PayModel(String paytype, String data, String callbackMethod) {
        this.paytype = paytype;
        this.data = data;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getData() {
        return data;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
