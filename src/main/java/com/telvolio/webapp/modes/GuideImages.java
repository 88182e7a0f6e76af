/*
 * XStream model of the guide section: the implicit list collects every <item> child directly, with
 * no wrapping element around them.
 */
package com.telvolio.webapp.modes;

import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * The guide pages of app_config.xml: drawable names, one per page.
 */
public class GuideImages {

    @XStreamImplicit(itemFieldName = "item")
    private List<String> item;

    public List<String> getItem() {
        return item;
    }
}
