/*
 * Carries a contact-list reply: an error code, an optional message, a contact count and the array
 * that holds the contacts.
 */
package com.lanveza.data;

public class GetContactListResponse {
    private int error;
    private String errorMessage;
    private Contact[] contacts;
    private int noOfContacts;

    public Contact[] getContact() {
        return contacts;
    }

    public void setContact(Contact contacts[]) {
        this.contacts = contacts;
    }

    public GetContactListResponse(int error) {
        this.error = error;
        // Starts with a one-slot array of nulls, so getContact returns an array even before a
        // count is set.
        contacts = new Contact[1];
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getNoOfContact() {
        return noOfContacts;
    }

    public void setNoOfContact(int noOfContact) {
        this.noOfContacts = noOfContact;
        // Replaces the array with a new one of that length, dropping any contacts set earlier, so
        // call this before filling it. A negative count throws NegativeArraySizeException.
        contacts = new Contact[noOfContact];
    }

}
