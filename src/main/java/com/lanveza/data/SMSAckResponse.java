/*
 * Holds the fields of an SMS acknowledgement (message id, date-time, recipient URL, original
 * recipient URL and status) as strings with plain accessors and no validation.
 */
package com.lanveza.data;

public class SMSAckResponse {
    /**
     * Every field starts as an empty string, so a field never set reads as empty rather than null
     * unless a setter is given null.
     */
    private String messageId = "";
    private String datetime = "";
    private String recipientURL = "";
    private String originalRecipientURL = "";
    private String status = "";

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getRecipientURL() {
        return recipientURL;
    }

    public void setRecipientURL(String recipientURL) {
        this.recipientURL = recipientURL;
    }

    public String getOriginalRecipientURL() {
        return originalRecipientURL;
    }

    public void setOriginalRecipientURL(String originalRecipientURL) {
        this.originalRecipientURL = originalRecipientURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
