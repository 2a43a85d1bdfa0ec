package com.lanveza.data;

/**
 * Result of a setSettings request: an error code, an optional message and one result per tag.
 * Until filled it holds error -1 and no results, so callers can loop over it directly.
 */
public class SetSettingsResponse {
    /**
     * -1 marks a response that has not been filled.
     */
    private int error = -1;
    private String errorMessage;
    /**
     * Empty rather than null, so a loop over getSetResults() runs zero times before filling.
     */
    private SetResults[] setResults = new SetResults[0];
    /**
     * Write-only here and not tied to the array length.
     */
    private int noOfSetResults;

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

    public SetResults[] getSetResults() {
        return setResults;
    }

    public void setSetResults(SetResults[] setResults) {
        this.setResults = setResults;
    }

    public void setNoOfSetResults(int noOfSetResults) {
        this.noOfSetResults = noOfSetResults;
    }

}
