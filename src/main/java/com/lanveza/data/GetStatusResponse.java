package com.lanveza.data;

/**
 * Result of a getStatus request: an error code, an optional message and the status entries.
 * The entry array may hold null slots; until filled it is empty.
 */
public class GetStatusResponse {
    private int error;
    private String errorMessage;
    /**
     * Empty rather than null before filling. Once filled, slots may be null, so each entry is
     * checked.
     */
    private Status[] status = new Status[0];
    /**
     * Write-only here and not tied to the array length.
     */
    private int noOfStatus;

    /**
     * The only constructor; the error code is always given.
     */
    public GetStatusResponse(int error) {
        this.error = error;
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

    public Status[] getStatus() {
        return status;
    }

    public void setStatus(Status[] status) {
        this.status = status;
    }

    public void setNoOfStatus(int noOfStatus) {
        this.noOfStatus = noOfStatus;
    }

}
