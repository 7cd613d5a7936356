/*
 * Writes a Java object's fields into JSON text as directed by a loaded InOutApiMapping. Both
 * objectToJson methods load the mapping. Then copy walks its field mappings, using findSourceField
 * and findDestField to locate the source Field and the target JSON key, and copyToJson writes each
 * value or default. List fields named in the mapping's JSON list names go through copyToJsonList.
 * Its non-simple elements go through innerObjectConvert, which calls copy again with the nested
 * member mappings, so nested objects and lists recurse to any depth.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.FlatToListFieldApiMapping;
import com.ai.abc.apimapping.model.InOutApiFieldMapping;
import com.ai.abc.apimapping.model.InOutApiMapping;
import com.ai.abc.apimapping.model.ListToFlatFieldApiMapping;
import com.ai.abc.apimapping.model.NormalFieldMapping;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ObjectToJsonApiConvert extends AbstractInOutApiConvert {

	/**
	 * Merges into existing JSON text: mapped keys are put onto the parsed object, so keys the
	 * mapping does not touch survive and mapped ones are replaced. With no mapping the input text
	 * is returned as given, null included.
	 */
	public String objectToJson(Object inObject, String jsonTypeFullName,
			String jsonContentString) throws Exception {
		//load config file for inObject's type
		InOutApiMapping mapping = this.loadConfigFile(inObject, jsonTypeFullName);
		if(null!=mapping){
			//if jsonContentString is empty, start from an empty JSON object
			if (null == jsonContentString || jsonContentString.isEmpty()) {
				jsonContentString = "{}";

			}

			JSONObject destJsonObj = new JSONObject(jsonContentString);
			copy(inObject, destJsonObj, mapping.getFields(),mapping.getJsonListFieldNames());

			jsonContentString = destJsonObj.toString();
		}
		
		return jsonContentString;
	}
	
	/**
	 * Returns null rather than any text when no mapping is loaded.
	 */
	public String objectToJson(Object inObject, String jsonTypeFullName) throws Exception {
		//load config file for inObject's type
		String jsonContentString = null;
		InOutApiMapping mapping = this.loadConfigFile(inObject, jsonTypeFullName);
		if(null!=mapping){
			JSONObject destJsonObj = new JSONObject();
			copy(inObject, destJsonObj, mapping.getFields(),mapping.getJsonListFieldNames());

			jsonContentString = destJsonObj.toString();
		
		}
		return jsonContentString;
	}

	
	/**
	 * A mapping is handled when it is a flat-to-list or list-to-flat kind, or when hasFiledMapping
	 * reports false for it against the same list; other mappings are skipped. A field is written
	 * only when both a source Field and a destination key are found.
	 */
	private void copy(Object source, JSONObject jsonObjDest,
			List<NormalFieldMapping> fieldMappingList,List<String> jsonListFieldNames) throws Exception{
		for (NormalFieldMapping fieldMapping : fieldMappingList) {
			if((fieldMapping instanceof FlatToListFieldApiMapping) || (fieldMapping instanceof ListToFlatFieldApiMapping)
					|| !(hasFiledMapping(fieldMapping, fieldMappingList))){
				Field sourceField = null;
				Object targetSource = source;
				JSONObject targetDest = jsonObjDest;
				String destField = null;
				
				// The map carries the source object, source Field, target JSONObject and key
				// through findSourceField and findDestField and back. The locals are then re-read
				// from it because either call may replace the object or JSON node that the copy
				// applies to.
				Map<String, Object> sourceDestFieldMap = new HashMap<String, Object>();
				sourceDestFieldMap.put("targetSource", targetSource);
				sourceDestFieldMap.put("sourceField", sourceField);
				sourceDestFieldMap.put("targetDest", targetDest);
				sourceDestFieldMap.put("destField", destField);
				sourceDestFieldMap = this.findSourceField(fieldMapping, sourceDestFieldMap,jsonListFieldNames);
				sourceDestFieldMap = this.findDestField(fieldMapping, sourceDestFieldMap,jsonListFieldNames);
				targetSource = sourceDestFieldMap.get("targetSource");
				sourceField = (Field)sourceDestFieldMap.get("sourceField");
				targetDest = (JSONObject)sourceDestFieldMap.get("targetDest");
				destField = (String)sourceDestFieldMap.get("destField");
				if(null!=sourceField && null!=destField)
					copyToJson(targetSource, targetDest, sourceField, destField, fieldMapping,fieldMappingList,jsonListFieldNames);
			}
		}
		
	}

	/**
	 * Goes to copyToJsonList only when the source field is a List and the key is listed in
	 * jsonListFieldNames; any other List field is put as a single value. A null value falls back
	 * to the mapping's default, and a null or blank default leaves the key as it was.
	 */
	private void copyToJson(Object source, JSONObject dest, Field sourceField,
			String destFieldName, InOutApiFieldMapping destFieldMapping, List<NormalFieldMapping> fieldMappingList,List<String> jsonListFieldNames)
			throws Exception {
		Object value;

		sourceField.setAccessible(true);

		if (List.class.isAssignableFrom(sourceField.getType())
				&& jsonListFieldNames.indexOf(destFieldName)>=0) {
			copyToJsonList(source, dest, sourceField, destFieldName, fieldMappingList,jsonListFieldNames);
		} else {

			value = sourceField.get(source);
			if (value != null) {
				dest.put(destFieldName, value);

				
			}else if(null != destFieldMapping){
				String defaultValue = destFieldMapping.getDefaultValue();
				if(null != defaultValue && !defaultValue.trim().equals("")){
					dest.put(destFieldName, defaultValue);
				}
			}
		}
	}
	
	/**
	 * Appends to an array already under the key, or starts a new one. A null source list leaves
	 * dest untouched. Null elements are skipped, simple value types such as strings and numbers go
	 * in as they are, and other elements become nested JSON objects.
	 */
	private void copyToJsonList(Object source, JSONObject dest, Field sourceField,String destFieldName,
			List<NormalFieldMapping> fieldMappingList,List<String> jsonListFieldNames) throws Exception {
		JSONArray destList;
		List sourceList;

		sourceList = (List) sourceField.get(source);
		if (null != sourceList) {
			try {

				// JSONObject.get throws JSONException for a missing key, which selects the
				// new-array branch. A key holding a non-array value fails with ClassCastException
				// instead, since only JSONException is caught.
				destList = (JSONArray) dest.get(destFieldName);
			} catch (JSONException e) {
				destList = new JSONArray();
			}
			for (Object obj : sourceList) {

				if (obj == null || null == destList) {

				} else if (BeanUtils.isSimpleValueType(obj.getClass())) {

					destList.put(obj);
				} else {
					// convert to JSONObject type
					String newDest = innerObjectConvert(sourceField.getName(),
							obj, destFieldName, null, fieldMappingList,jsonListFieldNames);

					// innerObjectConvert returns text, so it is parsed back into a JSONObject
					// before being added.
					destList.put(new JSONObject(newDest));
				}

			}
			dest.put(destFieldName, destList);

		}
	}
	
	/**
	 * Mappings for the member between sourceFieldName and destFieldName drive a recursive copy
	 * into a fresh object. With none, Jackson serializes the whole element. copyToJsonList passes
	 * null for destObject, so each element starts empty.
	 */
	private String innerObjectConvert(String sourceFieldName, Object inObject,
			String destFieldName, JSONObject destObject,
			List<NormalFieldMapping> fieldMappingList,List<String> jsonListFieldNames)
			throws Exception {
		
		if (null == destObject) {
			destObject = new JSONObject();
		}

		List<NormalFieldMapping> newFieldMappings = this
				.getMemberObjectFieldMappings(fieldMappingList,
						sourceFieldName, destFieldName);
		if (newFieldMappings.size() > 0) {
			copy(inObject, destObject, newFieldMappings,jsonListFieldNames);
		} else {
			//if the mapping file does not specify the inner map, serialize the whole object
			ObjectMapper objectMapper = new ObjectMapper();
			destObject = new JSONObject(objectMapper.writeValueAsString(inObject));
		}
		return destObject.toString();
	}

}
