package com.ai.abc.apimapping.model;

/**
 * @description a default value of a list element created by a @FlatToListFieldApiMapping
 */
public class FlatToListDefaultValue {

    private String fieldName;

    private String fieldDefaultValue;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldDefaultValue() {
        return fieldDefaultValue;
    }

    public void setFieldDefaultValue(String fieldDefaultValue) {
        this.fieldDefaultValue = fieldDefaultValue;
    }
}
