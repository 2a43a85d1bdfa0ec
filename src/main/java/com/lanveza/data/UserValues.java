/*
 * Holds one user's name, password, priority and permission flags as an instance, the same
 * attributes User keeps in static fields. Its plain getters and setters store values as passed.
 */
package com.lanveza.data;

public class UserValues {
    private String userName = "";
    private String password = "";
    private boolean outgoingCall = true;
    /**
     * No-argument defaults differ from User's static defaults: priority 1 instead of -1, and
     * twitter, tracking and isAdmin false instead of true.
     */
    private int userPriority = 1;
    private boolean sendSms = true;
    private boolean receiveSms = true;
    private boolean twitter = false;
    private boolean tracking = false;
    private boolean isAdmin = false;

    public UserValues() {

    }

    /**
     * Takes nine positional arguments, six of them booleans, in the order outgoingCall, priority,
     * sendSms, receiveSms, twitter, tracking, isAdmin. Swapping two booleans still compiles, so
     * check the order at each call site.
     */
    public UserValues(String userName, String password, boolean outgoingCall, int userPriority, boolean sendSms,
                      boolean receiveSms, boolean twitter, boolean tracking, boolean isAdmin) {
        this.userName = userName;
        this.password = password;
        this.outgoingCall = outgoingCall;
        this.userPriority = userPriority;
        this.sendSms = sendSms;
        this.receiveSms = receiveSms;
        this.twitter = twitter;
        this.tracking = tracking;
        this.isAdmin = isAdmin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isOutgoingCall() {
        return outgoingCall;
    }

    public void setOutgoingCall(boolean outgoingCall) {
        this.outgoingCall = outgoingCall;
    }

    public int getUserPriority() {
        return userPriority;
    }

    public void setUserPriority(int userPriority) {
        this.userPriority = userPriority;
    }

    public boolean isSendSms() {
        return sendSms;
    }

    public void setSendSms(boolean sendSms) {
        this.sendSms = sendSms;
    }

    public boolean isReceiveSms() {
        return receiveSms;
    }

    public void setReceiveSms(boolean receiveSms) {
        this.receiveSms = receiveSms;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * The flag is named twitter here but canTwitter in User.
     */
    public boolean isTwitter() {
        return twitter;
    }

    public void setTwitter(boolean twitter) {
        this.twitter = twitter;
    }

}
