package com.lanveza.data;

/**
 * The outcome of one tag in a setSettings request: the tag, its error code and message.
 */
public class SetResults {
    private String tag;
    /**
     * The error code of this one tag, separate from the response's overall code. 0 until set.
     */
    private int error;
    private String message;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
