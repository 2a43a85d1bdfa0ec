package com.lanveza.data;

/**
 * Result of a removeContact request: an error code and an optional message.
 */
public class RemoveContactResponse {
    private int error;
    private String errorMessage;

    /**
     * Used by Ksoap2ResultParser, which fills the fields from the elements of the same name.
     */
    public RemoveContactResponse() {

    }

    /**
     * Only the error code is set; the message stays null.
     */
    public RemoveContactResponse(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
