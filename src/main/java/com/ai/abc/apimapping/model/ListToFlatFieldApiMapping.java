package com.ai.abc.apimapping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * @description maps the values of a source list into flat destination fields, chosen by a key field of each element
 */
public class ListToFlatFieldApiMapping extends NormalFieldMapping {

    private List<ListToFlatMappingValue> mappingValues = new ArrayList<ListToFlatMappingValue>();

    public List<ListToFlatMappingValue> getMappingValues() {
        return mappingValues;
    }

    public void setMappingValues(List<ListToFlatMappingValue> mappingValues) {
        this.mappingValues = mappingValues;
    }
}
