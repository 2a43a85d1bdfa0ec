package com.lanveza.data;

/**
 * One task for a performTask request. The name stays "" unless set; PerformTask leaves the
 * options out for an empty name.
 */
public class Task {
    /**
     * Null until set.
     */
    private String taskID;
    /**
     * Starts as "" rather than null, so a task built without a name leaves the options out.
     */
    private String name = "";
    private String value;
    private String dataType;

    public Task() {

    }

    /**
     * A null name given here is not the empty name and does not leave the options out.
     */
    public Task(String taskID, String name, String value, String dataType) {
        this.taskID = taskID;
        this.name = name;
        this.value = value;
        this.dataType = dataType;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

}
