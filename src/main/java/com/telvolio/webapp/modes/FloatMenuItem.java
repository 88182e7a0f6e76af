/*
 * XStream maps each <button> element of the floating menu onto this class, filling the fields from
 * child elements of the same names. Only getters are offered, so an item cannot be changed after
 * parsing.
 */
package com.telvolio.webapp.modes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A button of the floating (suspension) menu of app_config.xml.
 */
@XStreamAlias("button")
public class FloatMenuItem {

    private String btnImage;     // drawable name
    private String btnText;
    private String btnFunction;  // function code
    private String btnJs;        // url or script handed with the function

    public String getBtnImage() {
        return btnImage;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getBtnFunction() {
        return btnFunction;
    }

    public String getBtnJs() {
        return btnJs;
    }
}
