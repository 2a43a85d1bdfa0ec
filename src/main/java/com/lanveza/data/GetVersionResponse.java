package com.lanveza.data;

/**
 * Result of a getVersion request: an error code and the terminal's firmware version.
 */
public class GetVersionResponse {
    private int error;
    /**
     * Write-only here; no getter reads it back.
     */
    private String firmwareVersion;

    public GetVersionResponse(int error) {
        this.error = error;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

}
