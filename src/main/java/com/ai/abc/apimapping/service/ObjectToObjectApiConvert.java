/*
 * Copies field values from one Java object into another by reflection, following a loaded
 * InOutApiMapping. The public toDestObject methods load the mapping. Then copy walks the field
 * mappings, resolving source and destination Fields through findSourceField and findDestField. The
 * Field-level copy writes each value, converting types through DataTypeCast or applying a default.
 * Lists whose element classes differ are rebuilt element by element in copyList and
 * innerObjectConvert, which calls copy again with the nested member mappings.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.FlatToListFieldApiMapping;
import com.ai.abc.apimapping.model.InOutApiFieldMapping;
import com.ai.abc.apimapping.model.InOutApiMapping;
import com.ai.abc.apimapping.model.ListToFlatFieldApiMapping;
import com.ai.abc.apimapping.model.NormalFieldMapping;
import com.ai.abc.util.DeepCopy;
import com.ai.abc.util.datatype.DataTypeCast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ObjectToObjectApiConvert extends AbstractInOutApiConvert {

	/**
	 * Creates the destination through buildDestObj when a mapping exists. If no mapping is found,
	 * or nothing is built, the input object itself becomes the destination, so with no mapping the
	 * input is returned unchanged.
	 */
	public Object toDestObject(Object inObject, String destClassFullName) throws Exception {
		Object destObject = null;
		InOutApiMapping mapping = this.loadConfigFile(inObject, destClassFullName);
		
		if(null != mapping){
			destObject = buildDestObj(mapping, inObject);
		}
		if(null == destObject){
			destObject = inObject;
		}
		if(null != mapping){
			copy(inObject, destObject, mapping.getFields());
		}
		return destObject;
	}
	
	/**
	 * Fills the caller's object in place and returns that same instance. destObject must be
	 * non-null because its class name selects the mapping.
	 */
	public Object toDestObject(Object inObject, Object destObject) throws Exception {
		InOutApiMapping mapping = this.loadConfigFile(inObject, destObject.getClass().getName());
		if(null != mapping){
			copy(inObject, destObject, mapping.getFields());
		}		
		return destObject;
	}
	
	
	/**
	 * A mapping is processed when it is a flat-to-list or list-to-flat kind, or when
	 * hasFiledMapping is false for it. Null is passed for the JSON list names, and static
	 * destination fields are never written.
	 */
	private void copy(Object source, Object dest,
			List<NormalFieldMapping> fieldMappings) throws Exception {
		for (NormalFieldMapping fieldMapping : fieldMappings) {
			if((fieldMapping instanceof FlatToListFieldApiMapping) || (fieldMapping instanceof ListToFlatFieldApiMapping)
					|| !(hasFiledMapping(fieldMapping, fieldMappings))){
				Field sourceField = null;
				Field destField = null;
				Object targetSource = source;
				Object targetDest = dest;
				Map<String, Object> sourceDestFieldMap = new HashMap<String, Object>();
				sourceDestFieldMap.put("targetSource", targetSource);
				sourceDestFieldMap.put("sourceField", sourceField);
				sourceDestFieldMap.put("targetDest", targetDest);
				sourceDestFieldMap.put("destField", destField);
				sourceDestFieldMap = this.findSourceField(fieldMapping, sourceDestFieldMap,null);
				sourceDestFieldMap = this.findDestField(fieldMapping, sourceDestFieldMap,null);
				targetSource = sourceDestFieldMap.get("targetSource");
				sourceField = (Field)sourceDestFieldMap.get("sourceField");
				targetDest = sourceDestFieldMap.get("targetDest");
				destField = (Field)sourceDestFieldMap.get("destField");
				if(null!=sourceField && null!=destField && !Modifier.isStatic(destField.getModifiers()))
					copy(targetSource, targetDest, sourceField, destField, fieldMapping, fieldMappings);
			}
		}
	}
	
	
	/**
	 * When both fields are Lists, the copy goes to copyList. Otherwise a non-null value is
	 * converted by DataTypeCast when the source type is not assignable from the destination type,
	 * for example an Integer source and a String destination. A null value takes the mapping's
	 * non-blank default, cast from String to the destination type.
	 */
	private void copy(Object source, Object dest, Field sourceField,
			Field destField, InOutApiFieldMapping destFieldMapping,List<NormalFieldMapping> fieldMappingList)
			throws Exception {
		Object value;

		sourceField.setAccessible(true);
		destField.setAccessible(true);

		if (List.class.isAssignableFrom(sourceField.getType())
				&& List.class.isAssignableFrom(destField.getType())) {
			copyList(source, dest, sourceField, destField,destFieldMapping,fieldMappingList);
		} else {

			value = sourceField.get(source);

			if (value != null) {

				if(!(sourceField.getType().isAssignableFrom(destField.getType()))){
					value = DataTypeCast.cast(value, sourceField.getType(), destField.getType());
				}
				destField.set(dest, value);
			}else if(null != destFieldMapping){
				String defaultValue = destFieldMapping.getDefaultValue();
				if(null != defaultValue && !defaultValue.trim().equals("")){
					destField.set(dest, DataTypeCast.cast(defaultValue, String.class, destField.getType()));
				}
			}
		}
	}

	/**
	 * Appends to the list the destination field already holds rather than replacing it. When that
	 * list is null, no elements are added and the field is set back to null. Both fields must
	 * declare a parameterized List with a concrete class argument, or the casts throw. Elements of
	 * the same declared class are added by reference; others are converted one by one.
	 */
	private void copyList(Object source, Object dest, Field sourceField,
			Field destField,InOutApiFieldMapping destFieldMapping,List<NormalFieldMapping> fieldMappingList) throws Exception {

		List sourceList;
		List destList;

		sourceList = (List) sourceField.get(source);
		destList = (List) destField.get(dest);
		if (null != sourceList) {

			for (Object obj : sourceList) {
				if (obj == null || null == destList) {

				} else {
					ParameterizedType classType = (ParameterizedType) destField
							.getGenericType();
					Class<?> classInList = (Class<?>) classType
							.getActualTypeArguments()[0];

					ParameterizedType sourceClassType = (ParameterizedType) sourceField
							.getGenericType();
					Class<?> sourceClassInList = (Class<?>) sourceClassType
							.getActualTypeArguments()[0];
					if (sourceClassInList.equals(classInList)) {
						destList.add(obj);
					} else {
						Object newDest = innerObjectConvert(sourceField, obj,
								destField, null, classInList,destFieldMapping,fieldMappingList);

						destList.add(newDest);
					}
				}

			}
			destField.set(dest, destList);
		}
	}

	/**
	 * destFieldMapping must be non-null here because its child class name is read to build the
	 * element. Nested mappings for the member, if any, drive a recursive copy; otherwise copying
	 * is handed to DeepCopy.copySameNameFields.
	 */
	private Object innerObjectConvert(Field sourceField, Object inObject,
			Field destField, Object destObject, Class<?> destClass,InOutApiFieldMapping destFieldMapping,
			List<NormalFieldMapping> fieldMappingList)
			throws Exception {
		String destFieldName = destField.getName();
		if (null == destObject) {
			destObject = this.buildDestObj(destClass, destFieldMapping.getChildClassFullName());
		}
		List<NormalFieldMapping> newFieldMappings = this
				.getMemberObjectFieldMappings(fieldMappingList,
						sourceField.getName(), destFieldName);
		if (newFieldMappings.size() > 0) {
			copy(inObject, destObject, newFieldMappings);
		} else {
			DeepCopy.copySameNameFields(inObject, destObject);
		}
		return destObject;
	}

}
