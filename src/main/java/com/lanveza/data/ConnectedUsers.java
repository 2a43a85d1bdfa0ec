package com.lanveza.data;

/**
 * One user connected to the terminal, as listed in the SIP notifications: SIP name, display
 * name, call priority and call status ('I' idle, 'R' ringing, 'A' active).
 */
public class ConnectedUsers {
    private String name;
    private String displayName;
    /**
     * 0 until set.
     */
    private int priority;
    private char callStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public char getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(char callStatus) {
        this.callStatus = callStatus;
    }

}
