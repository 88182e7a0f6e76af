/*
 * Serializable pair of an open count and the date it belongs to, stored as one pref value. number
 * starts at 0 and date starts as null.
 */
package com.telvolio.webapp.modes;

import java.io.Serializable;
import java.util.Date;

/**
 * How often the app was opened on a day (pref "openAppNumber").
 */
public class RecordModel implements Serializable {

    /**
     * Records already stored were written with this value, and changing it would make them
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int number;
    private Date date;

    public RecordModel() {
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
