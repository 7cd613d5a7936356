package com.ai.abc.apimapping.model;

/**
 * @description the list element whose key field holds the key value is copied to the destination field
 */
public class ListToFlatMappingValue {

    private String keyFieldName;

    private String keyFieldValue;

    private String destFieldName;

    public String getKeyFieldName() {
        return keyFieldName;
    }

    public void setKeyFieldName(String keyFieldName) {
        this.keyFieldName = keyFieldName;
    }

    public String getKeyFieldValue() {
        return keyFieldValue;
    }

    public void setKeyFieldValue(String keyFieldValue) {
        this.keyFieldValue = keyFieldValue;
    }

    public String getDestFieldName() {
        return destFieldName;
    }

    public void setDestFieldName(String destFieldName) {
        this.destFieldName = destFieldName;
    }
}
