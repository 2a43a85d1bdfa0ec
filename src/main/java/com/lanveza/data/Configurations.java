/*
 * A plain holder for one setting. Every field is a String filled through its setter, so numbers
 * such as the value and its limits stay as text, and any parsing is left to the reader.
 */
package com.lanveza.data;

/**
 * One setting returned by getSettings: its tag, description, type, value and limits.
 */
public class Configurations {
    private String tag;
    private String friendlyName;
    private String dataType;
    /**
     * Held as text whatever the data type, e.g. "5" for a number.
     */
    private String value;
    /**
     * The limits are kept as text and are not checked against the value here.
     */
    private String minValue;
    private String maxValue;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

}
