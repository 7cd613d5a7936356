package com.ai.abc.apimapping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * @description the IAM: how an input type is converted to a destination type, stored under the id
 *              "InSimpleNameToDestSimpleName"
 */
public class InOutApiMapping {

    private String inClassFullName;

    private String destClassFullName;

    // the concrete class created when the destination class is abstract
    private String childClassFullName;

    private List<NormalFieldMapping> fields = new ArrayList<NormalFieldMapping>();

    // the names of the json fields which hold a JSONArray
    private List<String> jsonListFieldNames = new ArrayList<String>();

    private List<ConstructorFieldMapping> constructorFields = new ArrayList<ConstructorFieldMapping>();

    public String getInClassFullName() {
        return inClassFullName;
    }

    public void setInClassFullName(String inClassFullName) {
        this.inClassFullName = inClassFullName;
    }

    public String getDestClassFullName() {
        return destClassFullName;
    }

    public void setDestClassFullName(String destClassFullName) {
        this.destClassFullName = destClassFullName;
    }

    public String getChildClassFullName() {
        return childClassFullName;
    }

    public void setChildClassFullName(String childClassFullName) {
        this.childClassFullName = childClassFullName;
    }

    public List<NormalFieldMapping> getFields() {
        return fields;
    }

    public void setFields(List<NormalFieldMapping> fields) {
        this.fields = fields;
    }

    public List<String> getJsonListFieldNames() {
        return jsonListFieldNames;
    }

    public void setJsonListFieldNames(List<String> jsonListFieldNames) {
        this.jsonListFieldNames = jsonListFieldNames;
    }

    public List<ConstructorFieldMapping> getConstructorFields() {
        return constructorFields;
    }

    public void setConstructorFields(List<ConstructorFieldMapping> constructorFields) {
        this.constructorFields = constructorFields;
    }
}
