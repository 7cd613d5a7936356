package com.ai.abc.apimapping.model;

/**
 * @description a source field passed to the destination constructor as a parameter of the given type
 */
public class ConstructorFieldMapping {

    private String fieldName;

    private String destFieldTypeFullName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDestFieldTypeFullName() {
        return destFieldTypeFullName;
    }

    public void setDestFieldTypeFullName(String destFieldTypeFullName) {
        this.destFieldTypeFullName = destFieldTypeFullName;
    }
}
