package com.lanveza.data;

/**
 * The options sent with a getStatus request: which status group to read.
 */
public class TagOptions {
    private String name;
    private String value;
    private String dataType;

    /**
     * MainActivity asks for the full status with name "all" and an empty value and type.
     */
    public TagOptions(String name, String value, String dataType) {
        this.name = name;
        this.value = value;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDataType() {
        return dataType;
    }

}
