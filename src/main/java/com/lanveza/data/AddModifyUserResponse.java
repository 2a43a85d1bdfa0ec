package com.lanveza.data;

/**
 * Result of an addModifyUser request: an error code and an optional message.
 */
public class AddModifyUserResponse {
    private int error;
    private String errorMessage;

    /**
     * Used by Ksoap2ResultParser, which fills the fields from the elements of the same name.
     */
    public AddModifyUserResponse() {

    }

    /**
     * Only the error code is set; the message stays null.
     */
    public AddModifyUserResponse(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
