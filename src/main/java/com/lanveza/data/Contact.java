/*
 * A plain holder for one contact. All four fields are Strings, set either together through the
 * four-argument constructor or one by one through the setters after the empty constructor.
 */
package com.lanveza.data;

/**
 * A contact stored on the terminal. isFavourite holds "true" or "false".
 */
public class Contact {
    private String id;
    private String name;
    private String number;
    /**
     * Kept as text, not a boolean, so a check must compare strings, e.g.
     * "true".equals(getIsFavourite()); a contact built empty holds null here.
     */
    private String isFavourite;

    public Contact() {

    }

    public Contact(String id, String name, String number, String isFavourite) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.isFavourite = isFavourite;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(String isFavourite) {
        this.isFavourite = isFavourite;
    }

}
