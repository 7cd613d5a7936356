/*
 * Holds one field mapping as four strings. Each is read and written through its own getter and
 * setter, with no checks, so any of them stays null until it is set.
 */
package com.ai.abc.apimapping.model;

/**
 * @description the mapping of one source field to one destination field
 */
public class InOutApiFieldMapping {

    private String fieldName;

    private String destFieldName;

    /**
     * Kept as text; nothing here converts it to the type of the destination field.
     */
    private String defaultValue;

    private String childClassFullName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDestFieldName() {
        return destFieldName;
    }

    /**
     * Stored as given, with no check that it names a real field.
     */
    public void setDestFieldName(String destFieldName) {
        this.destFieldName = destFieldName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getChildClassFullName() {
        return childClassFullName;
    }

    public void setChildClassFullName(String childClassFullName) {
        this.childClassFullName = childClassFullName;
    }
}
