/*
 * A plain holder for one status entry: a name and its value, both Strings filled through setters.
 */
package com.lanveza.data;

/**
 * One name/value entry returned by getStatus.
 */
public class Status {
    private String name;
    private String value;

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

}
