/*
 * Name and phone number of a contact, kept in public mutable fields; either one may be null.
 */
package com.telvolio.webapp.modes;

/**
 * 联系人
 */
public class ContactModel {

    public String name;
    public String number;

    public ContactModel() {
    }

    public ContactModel(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
