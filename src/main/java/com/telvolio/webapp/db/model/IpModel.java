/*
 * Holds one filtered-host row: a boxed id plus hots, operator and match, with getters and setters
 * for each field.
 */
package com.telvolio.webapp.db.model;

/**
 * A filtered host (table IP_MODEL, see IpModelDao).
 */
public class IpModel {
    private Long id;
    private String hots;
    private int operator;
    private int match;

    public IpModel() {
    }

    /**
     * The all-fields constructor sets every column at once. The empty constructor leaves id and
     * hots null and the ints 0.
     */
    public IpModel(Long id, String hots, int operator, int match) {
        this.id = id;
        this.hots = hots;
        this.operator = operator;
        this.match = match;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHots() {
        return hots;
    }

    public void setHots(String hots) {
        this.hots = hots;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getMatch() {
        return match;
    }

    public void setMatch(int match) {
        this.match = match;
    }

    @Override
    public String toString() {
        // A null id or hots prints as "null", for example "IpModel{id=null, hots='null',
        // operator=0, match=0}".
        return "IpModel{id=" + id + ", hots='" + hots + "', operator=" + operator + ", match=" + match + "}";
    }
}
