/*
 * Holds the name and phone number of a contact to be added; both public fields may be null.
 */
package com.telvolio.webapp.modes;

/**
 * 待添加的联系人
 */
public class AddContact {

    public String name;
    public String number;

    public AddContact() {
    }

    public AddContact(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
