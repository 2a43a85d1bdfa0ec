package com.lanveza.data;

/**
 * Result of an addNewContact request: an error code and an optional message.
 */
public class AddNewContactResponse {
    private int error;
    private String errorMessage;

    /**
     * Used by Ksoap2ResultParser, which fills the fields from the elements of the same name.
     */
    public AddNewContactResponse() {

    }

    /**
     * Only the error code is set; the message stays null until setErrorMessage.
     */
    public AddNewContactResponse(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Null clears the message.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
