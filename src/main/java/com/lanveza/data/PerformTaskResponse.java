package com.lanveza.data;

/**
 * Result of a performTask request: an error code, an optional message and the task results.
 * The task results start empty, so a response built without an answer can still be read.
 */
public class PerformTaskResponse {
    private int error;
    private String errorMessage;
    /**
     * Created up front, so a response built from an error code alone still gives a result: code 0
     * and a null message.
     */
    private TaskResults taskResults = new TaskResults();

    /**
     * Used by Ksoap2ResultParser, which fills the fields from the elements of the same name.
     */
    public PerformTaskResponse() {

    }

    /**
     * Only the error code is set; the message stays null.
     */
    public PerformTaskResponse(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public TaskResults getTaskResults() {
        return taskResults;
    }

}
