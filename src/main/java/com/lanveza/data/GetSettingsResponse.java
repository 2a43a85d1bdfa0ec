package com.lanveza.data;

/**
 * Result of a getSettings request: an error code, an optional message and the settings read.
 * Until filled it holds error -1 and no settings, so callers can loop over it directly.
 */
public class GetSettingsResponse {
    /**
     * -1 marks a response that has not been filled.
     */
    private int error = -1;
    private String errorMessage;
    /**
     * Empty rather than null, so a loop over getConfigurations() runs zero times before filling.
     */
    private Configurations[] configurations = new Configurations[0];
    /**
     * Set apart from the array; nothing here keeps it equal to the array length.
     */
    private int noOfConfigurations;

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

    public Configurations[] getConfigurations() {
        return configurations;
    }

    public void setConfigurations(Configurations[] configurations) {
        this.configurations = configurations;
    }

    public int getNoOfConfigurations() {
        return noOfConfigurations;
    }

    public void setNoOfConfigurations(int noOfConfigurations) {
        this.noOfConfigurations = noOfConfigurations;
    }

}
