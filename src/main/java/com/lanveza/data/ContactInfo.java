package com.lanveza.data;

/**
 * A phone-book contact as ContactModel stores it: first name, last name (the lookup key),
 * number and favourite flag.
 */
public class ContactInfo {
    /**
     * This class has only getters. Every field is null unless something outside these methods
     * fills it.
     */
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String isFavourite;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getIsFavourite() {
        return isFavourite;
    }

}
