package com.ai.abc.apimapping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * @description maps a flat source field into a new element of a destination list
 */
public class FlatToListFieldApiMapping extends NormalFieldMapping {

    // the values set on the new list element beside the mapped one
    private List<FlatToListDefaultValue> defaultValues = new ArrayList<FlatToListDefaultValue>();

    public List<FlatToListDefaultValue> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<FlatToListDefaultValue> defaultValues) {
        this.defaultValues = defaultValues;
    }
}
