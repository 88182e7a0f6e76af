/*
 * Push tags plus the page callback. getTag returns the stored list itself, so changes made by the
 * caller reach this object.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送 Tag
 */
public class TagPushModel {

    private ArrayList<String> tag;
    private String callbackMethod;

    public TagPushModel(ArrayList<String> tag, String callbackMethod) {
        this.tag = tag;
        this.callbackMethod = callbackMethod;
    }

    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
