/*
 * Fills a Java object from a JSON document using an InOutApiMapping loaded for the JSON type name
 * and the destination class name. copy resolves each mapping to a source JSON object and key and
 * to a reflective Field on a target object. copyToObject then casts the JSON value to the field's
 * type with DataTypeCast, or delegates list fields to copyList. List elements that are JSON
 * objects become new instances through innerObjectConvert, which recurses into copy with the
 * member mappings or, when there are none, lets Jackson bind the element directly.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.FlatToListFieldApiMapping;
import com.ai.abc.apimapping.model.InOutApiFieldMapping;
import com.ai.abc.apimapping.model.InOutApiMapping;
import com.ai.abc.apimapping.model.ListToFlatFieldApiMapping;
import com.ai.abc.apimapping.model.NormalFieldMapping;
import com.ai.abc.util.datatype.DataTypeCast;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class JsonToObjectApiConvert extends AbstractInOutApiConvert {

  /**
   * Creates a new instance through buildDestObj; returns null when no mapping is loaded or nothing
   * is built.
   */
  public Object toDestObject(String jsonTypeName, String jsonContentString,
      String destClassFullName) throws Exception {
    JSONObject inObject = new JSONObject(jsonContentString);
    return toDestObject(jsonTypeName, inObject, destClassFullName);
  }

  /**
   * Fills the given object in place and returns that same object; the mapping is looked up by the
   * object's runtime class name.
   */
  public Object toDestObject(String jsonTypeName, String jsonContentString, Object destObject)
      throws Exception {
    JSONObject inObject = new JSONObject(jsonContentString);
    InOutApiMapping mapping = loadConfigFile(jsonTypeName, destObject.getClass().getName());
    copy(inObject, destObject, mapping.getFields(), mapping.getJsonListFieldNames());
    return destObject;
  }

  private Object toDestObject(String jsonTypeName, JSONObject inObject, String destClassFullName)
      throws Exception {
    InOutApiMapping mapping = loadConfigFile(jsonTypeName, destClassFullName);
    Object destObject = null;
    if (null != mapping) {
      destObject = buildDestObj(mapping, inObject);
    }
    if (null != destObject) {
      copy(inObject, destObject, mapping.getFields(), mapping.getJsonListFieldNames());
    }
    return destObject;
  }

  private void copy(JSONObject source, Object dest, List<NormalFieldMapping> fieldMappings,
      List<String> jsonListFieldNames) throws Exception {
    for (NormalFieldMapping fieldMapping : fieldMappings) {
      if ((fieldMapping instanceof FlatToListFieldApiMapping)
          || (fieldMapping instanceof ListToFlatFieldApiMapping)) {
        // flat/list mappings are always processed
      } else {
        // Ordinary mappings for which hasFiledMapping is true against the whole list are not
        // copied at this level.
        if (hasFiledMapping(fieldMapping, fieldMappings)) {
          continue;
        }
      }

      String sourceField = null;
      JSONObject targetSource = source;
      Object targetDest = dest;
      Field destField = null;
      Map<String, Object> sourceDestFieldMap = new HashMap<String, Object>();
      sourceDestFieldMap.put("targetSource", targetSource);
      sourceDestFieldMap.put("sourceField", sourceField);
      sourceDestFieldMap.put("targetDest", targetDest);
      sourceDestFieldMap.put("destField", destField);
      // Both lookups share one map under four keys. The destination lookup receives the map
      // returned by the source lookup, and the results are read back only after both calls.
      // destField resolves to a Field declared on targetDest.
      sourceDestFieldMap =
          findSourceField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
      sourceDestFieldMap = findDestField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
      targetSource = (JSONObject) sourceDestFieldMap.get("targetSource");
      sourceField = (String) sourceDestFieldMap.get("sourceField");
      targetDest = sourceDestFieldMap.get("targetDest");
      destField = (Field) sourceDestFieldMap.get("destField");

      if ((null == sourceField) || (null == destField)) {
        continue;

      }

      copyToObject(targetSource, targetDest, sourceField, destField, fieldMapping,
          fieldMappings, jsonListFieldNames);
    }
  }

  private void copyToObject(JSONObject source, Object dest, String sourceField, Field destField,
      InOutApiFieldMapping destFieldMapping, List<NormalFieldMapping> fieldMappings,
      List<String> jsonListFieldNames)
      throws Exception {
    // Making the field accessible lets private fields be written.
    destField.setAccessible(true);
    // The list path needs the source name to be listed and the field type to be assignable to
    // List; otherwise the whole value is cast to the field's type.
    if (jsonListFieldNames.contains(sourceField) && List.class.isAssignableFrom(destField.getType())) {
      copyList(source, dest, sourceField, destField, destFieldMapping, fieldMappings,
          jsonListFieldNames);
    } else {
      Object value = null;
      try {
        value = source.get(sourceField);

      } catch (JSONException e) {
        value = null;
      }

      if (value != null) {
        // The value is converted from its runtime JSON class to the field's declared type before
        // assignment.
        value = DataTypeCast.cast(value, value.getClass(), destField.getType());
        destField.set(dest, value);
      } else if (null != destFieldMapping) {
        String defaultValue = destFieldMapping.getDefaultValue();
        // A blank default leaves the field unchanged; a non-blank one is cast from String to the
        // field's type.
        if ((null != defaultValue) && (!defaultValue.trim().equals(""))) {
          destField.set(dest,
              DataTypeCast.cast(defaultValue, defaultValue.getClass(), destField.getType()));
        }
      }
    }
  }

  private void copyList(JSONObject source, Object dest, String sourceField, Field destField,
      InOutApiFieldMapping destFieldMapping, List<NormalFieldMapping> fieldMappingList,
      List<String> jsonListFieldNames) throws Exception {
    JSONArray sourceList = null;
    try {
      sourceList = (JSONArray) source.get(sourceField);
    } catch (JSONException e) {
      // A missing source key returns without touching the field.
      return;
    }

    @SuppressWarnings("rawtypes")
    List destList = (List) destField.get(dest);
    if (null == destList) {
      destList = new ArrayList<>();
    }
    if ((null == sourceList) || (sourceList.length() <= 0)) {
      return;
    }

    for (int i = 0; i < sourceList.length(); i++) {
      Object obj = sourceList.get(i);
      if (obj != null) {
        ParameterizedType classType = (ParameterizedType) destField.getGenericType();
        // The element class comes from the field's first generic type argument, so the field must
        // be declared with a concrete element class such as List<Item>; a raw List or a wildcard
        // fails the casts.
        Class<?> classInList = (Class<?>) classType.getActualTypeArguments()[0];

        if (obj instanceof JSONObject) {
          Object newDest =
              innerObjectConvert(sourceField, (JSONObject) obj, destField, null, classInList,
                  destFieldMapping, fieldMappingList, jsonListFieldNames);
          destList.add(newDest);
        } else {
          // Scalar elements are cast to the element class.
          destList.add(DataTypeCast.cast(obj, obj.getClass(), classInList));
        }
      }
    }
    destField.set(dest, destList);
  }

  private Object innerObjectConvert(String sourceField, JSONObject inObject, Field destField,
      Object destObject, Class<?> destClass, InOutApiFieldMapping destFieldMapping,
      List<NormalFieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
    if (null == destObject) {
      // New elements are built from the declared element class and the mapping's child class name,
      // so destFieldMapping must be non-null here.
      destObject = buildDestObj(destClass, destFieldMapping.getChildClassFullName());
    }
    List<NormalFieldMapping> newFieldMappings =
        getMemberObjectFieldMappings(fieldMappingList, sourceField, destField.getName());
    // With member mappings the built instance is filled recursively by copy. Otherwise Jackson
    // binds the element's JSON text into a new instance of the built object's class, and the built
    // instance is discarded.
    if (newFieldMappings.size() > 0) {
      copy(inObject, destObject, newFieldMappings, jsonListFieldNames);
    } else {
      ObjectMapper objectMapper = new ObjectMapper();
      return objectMapper.readValue(inObject.toString(), destObject.getClass());
    }
    return destObject;
  }
}
