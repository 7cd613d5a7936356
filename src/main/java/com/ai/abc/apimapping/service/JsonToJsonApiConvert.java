/*
 * Copies fields from one JSON document into another according to an InOutApiMapping loaded for the
 * pair of type names, and returns the destination as JSON text. copy walks the field mappings and
 * resolves the concrete source object and field and the destination object and field through
 * findSourceField and findDestField. copyToObject then either sets a single value, falling back to
 * a non-blank default, or hands list fields to copyList. Object elements of lists go through
 * innerObjectConvert, which reruns copy with the member mappings for that list, so nested lists
 * recurse through the same four methods.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.InOutApiFieldMapping;
import com.ai.abc.apimapping.model.InOutApiMapping;
import com.ai.abc.apimapping.model.NormalFieldMapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class JsonToJsonApiConvert extends AbstractInOutApiConvert {

  /**
   * Starts from an empty destination, so the result holds only mapped fields.
   */
  public String toDestObject(String jsonTypeName, String jsonContentString, String destJsonTypeName)
      throws Exception {
    JSONObject inObject = new JSONObject(jsonContentString);
    return toDestObject(jsonTypeName, inObject, destJsonTypeName, null);
  }

  /**
   * Merges into an existing destination document; keys not touched by any mapping are kept.
   */
  public String toDestObject(String jsonTypeName, String jsonContentString,
      String destJsonTypeName, String destJsonContentString) throws Exception {
    JSONObject inObject = new JSONObject(jsonContentString);
    JSONObject destObject = new JSONObject(destJsonContentString);
    return toDestObject(jsonTypeName, inObject, destJsonTypeName, destObject);
  }

  private String toDestObject(String jsonTypeName, JSONObject inObject, String destJsonTypeName,
      JSONObject destObject) throws Exception {
    InOutApiMapping mapping = loadConfigFile(jsonTypeName, destJsonTypeName);
    if (null == destObject) {
      destObject = new JSONObject();
    }
    copy(inObject, destObject, mapping.getFields(), mapping.getJsonListFieldNames());
    return destObject.toString();
  }

  private void copy(JSONObject source, JSONObject dest, List<NormalFieldMapping> fieldMappingList,
      List<String> jsonListFieldNames) throws Exception {
    for (NormalFieldMapping fieldMapping : fieldMappingList) {
      // Mappings for which hasFiledMapping is true against the full list are not copied at this
      // level.
      if (hasFiledMapping(fieldMapping, fieldMappingList)) {
        continue;
      }

      String sourceField = null;
      JSONObject targetSource = source;
      JSONObject targetDest = dest;
      String destField = null;
      // findSourceField and findDestField exchange inputs and results through this map under four
      // fixed keys, and the target objects are read back along with the field names after each
      // call.
      Map<String, Object> sourceDestFieldMap = new HashMap<String, Object>();
      sourceDestFieldMap.put("targetSource", targetSource);
      sourceDestFieldMap.put("sourceField", sourceField);
      sourceDestFieldMap.put("targetDest", targetDest);
      sourceDestFieldMap.put("destField", destField);
      sourceDestFieldMap =
          findSourceField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
      targetSource = (JSONObject) sourceDestFieldMap.get("targetSource");
      sourceField = (String) sourceDestFieldMap.get("sourceField");

      sourceDestFieldMap =
          findDestField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
      targetDest = (JSONObject) sourceDestFieldMap.get("targetDest");
      destField = (String) sourceDestFieldMap.get("destField");

      if ((null == sourceField) || (null == destField)) {
        continue;
      }

      // An existing destination entry keyed by the source field name is removed before copying.
      // When source and destination compare equal, the source is first replaced by a copy parsed
      // from the destination's text, so the removal does not also delete the value about to be
      // copied.
      if ((targetDest.length() > 0) && (targetDest.has(sourceField))) {
        Object existDestField = targetDest.get(sourceField);
        if (null != existDestField) {
          if (targetSource.equals(targetDest)) {
            targetSource = new JSONObject(targetDest.toString());
          }
          targetDest.remove(sourceField);
        }
      }

      copyToObject(targetSource, targetDest, sourceField, destField, fieldMapping,
          fieldMappingList, jsonListFieldNames);
    }
  }

  private void copyToObject(JSONObject source, JSONObject dest, String sourceField,
      String destField, InOutApiFieldMapping destFieldMapping,
      List<NormalFieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
    // A field takes the list path only when both names appear in jsonListFieldNames; otherwise the
    // whole value, even an array, is copied as is.
    if (jsonListFieldNames.contains(sourceField) && jsonListFieldNames.contains(destField)) {
      copyList(source, dest, sourceField, destField, fieldMappingList, jsonListFieldNames);
    } else {
      Object value = null;
      try {
        value = source.get(sourceField);
      } catch (JSONException e) {
        value = null;
      }
      if (value != null) {
        dest.put(destField, value);
      } else if (null != destFieldMapping) {
        String defaultValue = destFieldMapping.getDefaultValue();
        // Defaults are stored as strings, and a blank default leaves the destination key absent.
        if ((null != defaultValue) && (!defaultValue.trim().equals(""))) {
          dest.put(destField, defaultValue);
        }
      }

    }
  }

  private void copyList(JSONObject source, JSONObject dest, String sourceField, String destField,
      List<NormalFieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
    JSONArray sourceList = null;
    try {
      sourceList = (JSONArray) source.get(sourceField);
    } catch (JSONException e) {
      sourceList = null;
    }

    // An existing destination array is reused and new elements are appended after its entries; a
    // missing destination key starts a new array.
    JSONArray destList;
    try {
      destList = (JSONArray) dest.get(destField);
    } catch (JSONException e) {
      destList = new JSONArray();
    }

    // An empty or missing source leaves the destination untouched, without even creating an empty
    // array.
    if ((null == sourceList) || (sourceList.length() <= 0)) {
      return;
    }

    for (int i = 0; i < sourceList.length(); i++) {
      Object obj = sourceList.get(i);
      if (obj != null) {
        // Object elements are remapped and reparsed from the returned text; other non-null
        // elements are copied unchanged.
        if (obj instanceof JSONObject) {
          String newDest =
              innerObjectConvert(sourceField, (JSONObject) obj, destField, null,
                  fieldMappingList, jsonListFieldNames);
          destList.put(new JSONObject(newDest));
        } else {
          destList.put(obj);
        }
      }
    }
    dest.put(destField, destList);
  }

  private String innerObjectConvert(String sourceFieldName, JSONObject inObject,
      String destFieldName, JSONObject destObject, List<NormalFieldMapping> fieldMappingList,
      List<String> jsonListFieldNames) throws Exception {
    if (destObject == null) {
      destObject = new JSONObject();
    }

    // With no member mappings the element is deep-copied by round-tripping its JSON text;
    // otherwise only the mapped fields are written into a fresh object, since copyList passes a
    // null destination.
    List<NormalFieldMapping> newFieldMappings =
        getMemberObjectFieldMappings(fieldMappingList, sourceFieldName, destFieldName);
    if (newFieldMappings.size() > 0) {
      copy(inObject, destObject, newFieldMappings, jsonListFieldNames);
    } else {
      destObject = new JSONObject(inObject.toString());
    }
    return destObject.toString();
  }
}
