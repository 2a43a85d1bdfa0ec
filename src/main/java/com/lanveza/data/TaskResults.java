package com.lanveza.data;

/**
 * The taskResults part of a performTask answer. Ksoap2ResultParser maps the element
 * "taskResults" to this class by name, so the class name must stay as it is.
 */
public class TaskResults {
    /**
     * 0 and null until filled; this class has no setters.
     */
    private int responseCode;
    private String message;

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

}
