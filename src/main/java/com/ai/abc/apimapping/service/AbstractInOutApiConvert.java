package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.ConstructorFieldMapping;
import com.ai.abc.apimapping.model.FlatToListDefaultValue;
import com.ai.abc.apimapping.model.FlatToListFieldApiMapping;
import com.ai.abc.apimapping.model.InOutApiMapping;
import com.ai.abc.apimapping.model.ListToFlatFieldApiMapping;
import com.ai.abc.apimapping.model.ListToFlatMappingValue;
import com.ai.abc.apimapping.model.NormalFieldMapping;
import com.ai.abc.metadata.exception.MetaDataDefinitionAlreadyExistException;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.util.PropertyUtil;
import com.ai.abc.util.datatype.DataTypeCast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The shared base for in/out API conversion. It stores mappings as metadata under "XToY" ids and
 * resolves dotted field paths on JSONObject or plain objects through reflection.
 */
@Service
public abstract class AbstractInOutApiConvert {
    
    @Autowired
    private IAiMetaDataService aiMetaDataService;

    /**
     * @description create a IAM mapping config file
     * @param category
     *            which service register the IAM
     * @param subject
     *            which service register the IAM for
     * @param mapping
     *            InOutApiMapping object which configured by the developer
     * @throws Exception
     */
    public void createConfigFile(
            String category, String subject, InOutApiMapping mapping)
            throws Exception {
        // The existence check comes before saving, so an id already in use is rejected and never
        // overwritten.
        String metaDataId = getMetaDataId(mapping);   
        Object old = this.aiMetaDataService.getMetaDataObject(metaDataId);
        if (null != old) {
            throw new MetaDataDefinitionAlreadyExistException(metaDataId);
        }
        this.aiMetaDataService.saveMetaData(
                metaDataId,
                category,
                subject,
                mapping);
    }
    
    /**
     * @description update configuration file
     * @param category
     * @param subject
     * @param mapping @InOutApiMapping object which configured by the developer
     */
    public void updateConfigFile(String category, String subject, InOutApiMapping mapping) throws Exception {
        String metaDataId = getMetaDataId(mapping);
        Object old = this.aiMetaDataService.getMetaDataObject(metaDataId);
        // Update is allowed only for an id that already exists; a new mapping has to go through
        // createConfigFile.
        if (null == old) {
            throw new MetaDataDefinitionNotFoundException(metaDataId);
        }
        this.aiMetaDataService.saveMetaData(metaDataId, category, subject, mapping);
    }

    /**
     * @description delete by IAM id.
     */
    public void deleteConfigFile(String inSimpleName, String outSimpleName)
            throws Exception {
        // The caller must pass simple names, since this builds the same "XToY" id that
        // getMetaDataId derives from full names.
        this.aiMetaDataService.deleteMetaData(inSimpleName + "To" + outSimpleName);
    }

    /**
     * The id is the simple input class name, then "To", then the simple output class name. For
     * "a.b.User" and "c.Dto" it is "UserToDto". A name with no dot is used whole, because
     * lastIndexOf returns -1 and the cut starts at 0.
     */
    private String getMetaDataId(InOutApiMapping mapping) {

        // -------------------- for input object ---------------------//
        String inObjectSimpleName = mapping.getInClassFullName();
        // convert full name to simple name
        int dotIdx = inObjectSimpleName.lastIndexOf(".") + 1;
        inObjectSimpleName = inObjectSimpleName.substring(dotIdx);
        // ------------------------ for output object -----------------------//
        String outObjectSimpleName = mapping.getDestClassFullName();
        // convert full name to simple name
        dotIdx = outObjectSimpleName.lastIndexOf(".") + 1;
        outObjectSimpleName = outObjectSimpleName.substring(dotIdx);
        // ----------- generate id for this mapping ---------//
        return inObjectSimpleName + "To" + outObjectSimpleName;
    }

    /**
     * @description find the IAM by simple class name
     * @param inClassFullName
     *            source object full class name
     * @param outClassFullName
     *            destination object full class name
     * @return InOutApiMapping object which configured by the developer
     * @throws Exception
     */
    public InOutApiMapping loadConfigFile(String inClassFullName, String outClassFullName) throws Exception {
        try {
            return getIamConfig(inClassFullName, outClassFullName);
        }
        catch (MetaDataDefinitionNotFoundException e) {
            // The exception is printed and then rethrown unchanged, so callers still see the
            // not-found case.
            e.printStackTrace();
            throw e;
        }

    }
    
    /**
     * @description find the IAM by simple class name
     * @param inObject source object
     * @param outClassFullName destination object full class name
     * @return InOutApiMapping object which configured by the developer
     * @throws Exception
     */
    public InOutApiMapping loadConfigFile(Object inObject, String outClassFullName) throws Exception {
        try {
            // if no IAM configuration exists for the in object class, the parent classes are tried
            return getIamConfig(inObject.getClass(), outClassFullName);
        }
        catch (MetaDataDefinitionNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * When the class has no mapping, its superclasses are tried in turn. The result is null when
     * the chain ends at Object without a match.
     */
    private InOutApiMapping getIamConfig(Class inClass, String outClassFullName) throws Exception {
        InOutApiMapping mapping = getIamConfig(inClass.getSimpleName(), outClassFullName);
        
        if (null == mapping) {
            Class parentInClass = inClass.getSuperclass();
            if (null != parentInClass) {
                return getIamConfig(parentInClass, outClassFullName);
            }
        }
        
        return mapping;
    }
    
    private InOutApiMapping getIamConfig(String inClassFullName, String outClassFullName) throws Exception {
        String inSimpleName = inClassFullName;
        // The name is cut only when a dot appears after the first character, so a name that is
        // already simple passes through unchanged.
        if (inSimpleName.indexOf(".") > 0) {
            // convert full name to simple name
            int idx = inSimpleName.lastIndexOf(".") + 1;
            inSimpleName = inSimpleName.substring(idx);
        }
        
        // convert full name to simple name
        int dotIdx = outClassFullName.lastIndexOf(".") + 1;
        String outSimpleName = outClassFullName.substring(dotIdx);
        // call the metadata tool api to get the the concrete config file
        String id = inSimpleName + "To" + outSimpleName;
        return (InOutApiMapping) this.aiMetaDataService.getMetaDataObject(id);
    }

    /**
     * Finds the target source object together with the source field.
     * 
     * @param fieldMapping
     * @param sourceDestFieldMap
     * @param jsonListFieldNames
     * @return
     * @throws Exception
     */
    protected Map<String, Object> findSourceField(NormalFieldMapping fieldMapping, Map<String, Object> sourceDestFieldMap,
            List<String> jsonListFieldNames) throws Exception {
        /* we will find the json list field by the nested json object
         * eg innerObj in "innerObj":{"obj1":{"objList":[...]}} 
         */

        // the variables to store the elements in the tracing path.
        Object targetSource = sourceDestFieldMap.get("targetSource");
        Object sourceField = sourceDestFieldMap.get("sourceField");
        Object targetDest = sourceDestFieldMap.get("targetDest");

        boolean withoutProperty = false;

        // for the input in the nested json object, eg innerObj in "name":{"innerObj":...}
        if (fieldMapping.getFieldName().contains(".")) {
            // The split is on a literal dot, not on the regex "any character".
            String[] fieldNames = fieldMapping.getFieldName().split(Pattern.quote("."));

            // List-to-flat values are written into targetDest right away, and targetSource and
            // sourceField come back as they were passed in.
            if (fieldMapping instanceof ListToFlatFieldApiMapping) {

                dealWithSourceList(targetDest, targetSource, fieldNames, 0, fieldNames.length,
                        (ListToFlatFieldApiMapping) fieldMapping, jsonListFieldNames);
            } else {
                int count = 0;
                Object parentObject = targetSource;

                // Only the segments before the last are descended into. For "a.b.c" the walk ends
                // on object "b" with source field "c", unless a list field is reached first.
                for (String fieldName : fieldNames) {

                    if (parentObject instanceof JSONObject) {// json get field way
                        /* find out the list field by the json data element
                         * eg. "obj1":{"obj2":{"objList":{...}}}
                         */
                        if (jsonListFieldNames.contains(fieldName)) {
                            targetSource = parentObject;
                            sourceField = fieldName;
                            break;
                        } else if (count < fieldNames.length - 1) {
                            try {
                                // stay in this layer
                                parentObject = ((JSONObject) parentObject).get(fieldName);
                            } catch (JSONException e) {
                                // the field does not exist in the json object
                                targetSource = null;
                                withoutProperty = true;
                                break;
                            }
                        }
                    } else { // object get field way
                        Field objField = PropertyUtil.findFieldByName(parentObject.getClass(), fieldName);
                        // if this is the list which stores the data which need mapping to the destination flat object.
                        // the parent object is this one should be the sourceList
                        if (List.class.isAssignableFrom(objField.getType())) {
                            targetSource = parentObject;
                            sourceField = objField;
                            break;
                        } else if (count < fieldNames.length - 1) {
                            // stay in this layer
                            parentObject = objField.get(parentObject);
                        }
                    }
                    count++;
                }

                // This fallback only runs when the caller's map held no "sourceField" on entry, so
                // a map reused from an earlier field skips it and keeps the old source field.
                if (null == sourceField && !withoutProperty) {
                    targetSource = parentObject;
                    if (targetSource instanceof JSONObject) {
                        sourceField = fieldNames[fieldNames.length - 1];
                    } else {
                        sourceField = PropertyUtil.findFieldByName(targetSource.getClass(),
                                fieldNames[fieldNames.length - 1]);
                    }
                }
            }

        } else { // this field is in the root level
            if (targetSource instanceof JSONObject) {
                sourceField = fieldMapping.getFieldName();
            } else {
                sourceField = PropertyUtil.findFieldByName(targetSource.getClass(), fieldMapping.getFieldName());
            }
        }

        sourceDestFieldMap.put("targetSource", targetSource);
        sourceDestFieldMap.put("sourceField", sourceField);
        return sourceDestFieldMap;
    }

    /**
     * This method define the way to find out the target dest object together with the destination field.<br>
     * below is the example we accept:<br>
     * 1. field name: "id", destination field name: "userId". dest object: User<br>
     * 2. field name: "id", destination field name: "userId", dest object: JSONObject<br>
     * 3. field name: "id", destination field name: "currentCompanyInfo.userId", dest object: User<br>
     * 4. field name: "id", destination field name: "currentCompanyInfo.currentCompanyId.company_id", dest object:
     * JSONObject<br>
     * 5. field name: "name", destination field name: "currentCompanyInfo.companyAddress.addressName", dest
     * object:JSONObject<br>
     * @param fieldMapping The configuration file of field relationship
     * @param sourceDestFieldMap query the new source field and destination object through this map
     * @param jsonListFieldNames A list of the JSONArray field name
     * @return
     * @throws Exception
     */
    protected Map<String, Object> findDestField(NormalFieldMapping fieldMapping, Map<String, Object> sourceDestFieldMap,
            List<String> jsonListFieldNames) throws Exception {
        // the variables to store the elements in the tracing path.
        Object targetSource = sourceDestFieldMap.get("targetSource");
        Object sourceField = sourceDestFieldMap.get("sourceField");
        Object targetDest = sourceDestFieldMap.get("targetDest");
        Object destField = sourceDestFieldMap.get("destField");

        // for the input which need mapped to the layer level in the nested json object, eg innerObj in
        // "name":{"innerObj":...}
        if (fieldMapping.getDestFieldName().contains(".")) {
            String[] fieldNames = fieldMapping.getDestFieldName().split(Pattern.quote("."));

            if (fieldMapping instanceof FlatToListFieldApiMapping) {
                if (targetDest instanceof JSONObject) {
                    dealWithJsonDestList(targetSource, sourceField, (JSONObject) targetDest, fieldNames, 0, fieldNames.length, (FlatToListFieldApiMapping) fieldMapping, jsonListFieldNames);
                } else {
                    dealWithObjDestList(targetSource, sourceField, targetDest, fieldNames, 0, fieldNames.length, (FlatToListFieldApiMapping) fieldMapping);
                }   
            } else {
                // a variable to store the parent json object which to set the new object in
                int count = 0;
                Object parentObject = targetDest;
                for (String fieldName : fieldNames) {

                    // The root destination's type decides JSON or reflection for every segment,
                    // because targetDest only changes on the break that ends the loop.
                    if (targetDest instanceof JSONObject) {

                        /*
                         * find out the list field by the json data element, eg "currentCompanyInfo": {
                         * "companyAddress": {..}, "goodsList": [..] }
                         */
                        if (jsonListFieldNames.contains(fieldName)) {
                            // the field holds a JSONArray, so the list field itself becomes the destination field
                            destField = fieldName;
                            targetDest = parentObject;
                            break;
                        } else if (count < fieldNames.length - 1) {
                            try {
                                // stay in this layer
                                Object fieldValue = ((JSONObject) parentObject).get(fieldName);
                                // A nested value kept as a JSON string is parsed into a new
                                // JSONObject, and later segments are written into that copy.
                                if (fieldValue instanceof String) {
                                    parentObject = new JSONObject((String)fieldValue);
                                } else if (fieldValue instanceof JSONObject){
                                    parentObject = fieldValue;
                                }
                            } catch (Exception e) { // add the new json object to this layer if no field exists
                                JSONObject newObject = new JSONObject();
                                ((JSONObject) parentObject).put(fieldName, newObject);
                                parentObject = newObject;
                            }
                        }
                    } else { // object get field way
                        Field objField = PropertyUtil.findFieldByName(parentObject.getClass(), fieldName);
                        // if this is a list field, the parent object becomes the destination object
                        if (List.class.isAssignableFrom(objField.getType())) {
                            destField = objField;
                            targetDest = parentObject;
                            break;
                        } else if (count < fieldNames.length - 1) {
                            // stay in this layer
                            if (null == objField.get(parentObject)) {
                                Constructor<?> constructor = objField.getType().getDeclaredConstructor();
                                constructor.setAccessible(true);
                                Object newObject = constructor.newInstance();
                                objField.set(parentObject, newObject);
                                parentObject = newObject;
                            } else {
                                parentObject = objField.get(parentObject);
                            }
                        }
                    }
                    count++;
                }

                // As with the source side, the map must hold no "destField" on entry, or the last
                // segment is never resolved and the earlier value is returned.
                if (null == destField) {
                    targetDest = parentObject;
                    if (parentObject instanceof JSONObject) {
                        destField = fieldNames[fieldNames.length - 1];
                    } else {
                        destField = PropertyUtil.findFieldByName(targetDest.getClass(),
                                fieldNames[fieldNames.length - 1]);
                    }
                } 
            }
            
        } else { // this field is in the root level
            if (targetDest instanceof JSONObject) {
                destField = fieldMapping.getDestFieldName();
            } else {
                destField = PropertyUtil.findFieldByName(targetDest.getClass(), fieldMapping.getDestFieldName());
            }
        }

        sourceDestFieldMap.put("targetDest", targetDest);
        sourceDestFieldMap.put("destField", destField);
        return sourceDestFieldMap;
    }

    /**
     * @description set the configured default values on a list element
     * @param dest - @JSONObject or object which need set default value
     * @param fieldMapping - @FlatToListFieldApiMapping which configured by the developer
     * @throws Exception
     */
    protected void setFlatToListDefaultValue(Object dest, FlatToListFieldApiMapping fieldMapping) throws Exception {
        // add default value
        List<FlatToListDefaultValue> defaultValues = fieldMapping.getDefaultValues();
        for (FlatToListDefaultValue defaultValue : defaultValues) {
            String fieldName = defaultValue.getFieldName();
            String value = defaultValue.getFieldDefaultValue();
            if (dest instanceof JSONObject) {
                ((JSONObject)dest).put(fieldName, value);
            } else {
                Field destField = PropertyUtil.findFieldByName(dest.getClass(), fieldName);
                // Default values are configured as strings and cast to the field's type. On a JSON
                // destination they are stored as plain strings.
                destField.set(dest, DataTypeCast.cast(value, String.class, destField.getType()));
            }
        }
    }

    /**
     * @description deal with getting property from @JSONArray, recursive way
     * @param dest - The destination, which store the data
     * @param parentObject - The parent @JSONObject or @Object which look for @JSONArray or @List<Object>
     * @param fieldNames - Field name configured by the developer
     * @param currentPosition - Current field position
     * @param totalCount - Total field count
     * @param fieldMapping - The mapping configuration file
     * @param jsonListFieldNames - A list of the JSONArray field name
     * @throws Exception
     */
    public void dealWithSourceList(Object dest, Object parentObject, String[] fieldNames, int currentPosition, int totalCount, ListToFlatFieldApiMapping fieldMapping, List<String> jsonListFieldNames) throws Exception {
        // The last segment is the value field that copyObjInListToFlat reads, so recursion stops
        // one step before it. For "orders.items.price", elements of "items" are copied and "price"
        // is the value.
        if (currentPosition == totalCount - 1) {
            return ;
        }
        
        if (parentObject instanceof JSONObject) {
            // json object get field way
            Object currentObject = ((JSONObject) parentObject).get(fieldNames[currentPosition]);
            // Every element of a list is visited and null elements are skipped, so one path can
            // fan out across nested lists.
            if (jsonListFieldNames.contains(fieldNames[currentPosition])) {
                JSONArray currentObjectList = (JSONArray)currentObject;
                //process each of the data in the list
                for (int i=0; i<currentObjectList.length(); i++) {
                    Object obj = currentObjectList.get(i);
                    if (obj != null) {
                        if (currentPosition == totalCount - 2) {
                            copyObjInListToFlat(dest, obj, fieldMapping);
                        } else {
                            dealWithSourceList(dest, obj, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
                        }
                    }
                }
            } else {
                if (currentPosition == totalCount - 2) {
                    copyObjInListToFlat(dest, currentObject, fieldMapping);
                } else {
                    dealWithSourceList(dest, currentObject, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
                }
            }
        } else {
            // object get field way
            Field objField = PropertyUtil.findFieldByName(parentObject.getClass(), fieldNames[currentPosition]);
            Object currentObject = objField.get(parentObject);
            if (List.class.isAssignableFrom(objField.getType())) {
                List currentObjectList = (List) currentObject;
                //process each of the data in the list
                for (Object obj : currentObjectList) {
                    if (obj == null) {
                        continue;
                    }
                    if (currentPosition == totalCount - 2) {
                        copyObjInListToFlat(dest, obj, fieldMapping);
                    } else {
                        dealWithSourceList(dest, obj, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
                    }
                }
            } else {
                if (currentPosition == totalCount - 2) {
                    copyObjInListToFlat(dest, currentObject, fieldMapping);
                } else {
                    dealWithSourceList(dest, currentObject, fieldNames, currentPosition + 1, totalCount, fieldMapping, jsonListFieldNames);
                }
            }
        }
    }
    
    /**
     * @description copy the matching value from a list element to the flat destination
     * @param dest - The destination
     * @param obj - The list element
     * @param fieldMapping - The value mapping which configured by the developer
     * @throws Exception
     */
    private void copyObjInListToFlat(Object dest, Object obj, ListToFlatFieldApiMapping fieldMapping) throws Exception {
        
        List<ListToFlatMappingValue> mappingValues = fieldMapping.getMappingValues();
        
        // get the field value which need to mapping from
        String sourceFieldName = fieldMapping.getFieldName();
        int dotIdx = sourceFieldName.lastIndexOf(".") + 1;
        String valueFieldName = sourceFieldName.substring(dotIdx);
        
        // Only the first mapping value whose key matches is copied for one element. Since this
        // runs once per list element, a later element with a matching key overwrites what an
        // earlier one wrote.
        for (ListToFlatMappingValue mappingValue : mappingValues) {
            String keyFieldName = mappingValue.getKeyFieldName();
            String keyFieldValue = mappingValue.getKeyFieldValue();
            String destFieldName = mappingValue.getDestFieldName();
            
            Object sourceKeyValue = null;
            if (obj instanceof JSONObject) {
                sourceKeyValue = ((JSONObject) obj).get(keyFieldName);
            } else {
                Field sourceKeyField = PropertyUtil.findFieldByName(obj.getClass(), keyFieldName);
                sourceKeyValue = sourceKeyField.get(obj);
            }
            
            // cast the value to string to compare with the value which configured by developer
            if (null != sourceKeyValue && DataTypeCast.cast(sourceKeyValue, sourceKeyValue.getClass(), String.class).equals(keyFieldValue)) {
                Object value = null;
                if (obj instanceof JSONObject) {
                    value = ((JSONObject) obj).get(valueFieldName);
                } else {
                    Field valueField = PropertyUtil.findFieldByName(obj.getClass(), valueFieldName);
                    value = valueField.get(obj);
                }
                
                // cast back to destination type
                if (dest instanceof JSONObject) {
                    ((JSONObject) dest).put(destFieldName, value);
                } else if (null != value) {
                    Field destField = PropertyUtil.findFieldByName(dest.getClass(), destFieldName);
                    destField.set(dest, DataTypeCast.cast(value, value.getClass(), destField.getType()));
                }
                // stop after the first matching value is copied
                break;
            }
        }
    }
 
    protected Object buildDestObj(InOutApiMapping mapping, Object inObject) throws Exception {
        String destClassFullName = mapping.getDestClassFullName();
        Class destClass = Class.forName(destClassFullName);
        Object destObject = null;

        // The constructor is chosen by the configured parameter types in list order, and
        // getDeclaredConstructor needs an exact match with the declared signature.
        List<ConstructorFieldMapping> constructorFields = mapping.getConstructorFields();
        // if find the constructor params
        if (constructorFields.size() > 0) {
            Class<?>[] parameterTypes = new Class[constructorFields.size()];
            Object[] parameters = new Object[constructorFields.size()];

            int count = 0;
            Object paramObj = null;
            Field field = null;
            for (ConstructorFieldMapping fieldConfig : constructorFields) {
                if (null == fieldConfig) {
                    continue;
                }
                // get the constructor parameter type
                Class<?> parameterType = Class.forName(fieldConfig.getDestFieldTypeFullName());
                parameterTypes[count] = parameterType;

                // dealing with finding the field of source data
                String configFieldName = fieldConfig.getFieldName();
                if (configFieldName.contains(".")) {
                    String[] fieldNames = configFieldName.split(Pattern.quote("."));
                    int dotCount = 0;
                    Object parentObject = inObject;
                    // find the parent object
                    for (String fieldName : fieldNames) {
                        // for the nested json field, should stay the trace at parent node, eg parent node from
                        // {name:{id:5}} to name.
                        if (dotCount < fieldNames.length - 1) {
                            // if we are using json to store the data
                            if (parentObject instanceof JSONObject) {
                                parentObject = ((JSONObject) parentObject).get(fieldName);
                            } else {
                                Field objField = PropertyUtil.findFieldByName(parentObject.getClass(), fieldName);
                                parentObject = objField.get(parentObject);
                            }
                        }
                        dotCount++;
                    }
                    // A missing JSON key gives a null argument rather than an error.
                    if (parentObject instanceof JSONObject) {
                        try {
                            paramObj = ((JSONObject) parentObject).get(fieldNames[fieldNames.length - 1]);
                        } catch (JSONException e) {
                            paramObj = null;
                        }
                    } else {
                        // at the last node, we get the last field name out
                        field = PropertyUtil.findFieldByName(parentObject.getClass(), fieldNames[fieldNames.length - 1]);
                        if (null != field) {
                            paramObj = field.get(parentObject);
                        } else {
                            paramObj = null;
                        }
                    }
                } else {
                    // find the field at the root level
                    if (inObject instanceof JSONObject) {
                        try {
                            paramObj = ((JSONObject) inObject).get(configFieldName);
                        } catch (JSONException e) {
                            paramObj = null;
                        }
                    } else {
                        field = PropertyUtil.findFieldByName(inObject.getClass(), configFieldName);
                        if (null != field) {
                            paramObj = field.get(inObject);
                        } else {
                            paramObj = null;
                        }
                    }
                }
                // cast the value to the constructor parameter type
                if (null != paramObj) {
                    // A value read through reflection is cast from the field's declared type; a
                    // value from JSON is cast from its runtime class.
                    if (null != field) {
                        paramObj = DataTypeCast.cast(paramObj, field.getType(), parameterType);
                    } else {
                        paramObj = DataTypeCast.cast(paramObj, paramObj.getClass(), parameterType);
                    }
                }
                parameters[count] = paramObj;
                count++;
            }

            Constructor constructor = destClass.getDeclaredConstructor(parameterTypes);

            constructor.setAccessible(true);
            destObject = constructor.newInstance(parameters);
        } else {
            // The configured child class is used only on the no-argument path, and only for an
            // abstract destination. An abstract class with no child name fails when newInstance is
            // called.
            if (Modifier.isAbstract(destClass.getModifiers())) {// if the dest class is abstract, we
                // need find the child class
                String destChildObjName = mapping.getChildClassFullName();
                if (null != destChildObjName && !destChildObjName.isEmpty()) {
                    destClass = Class.forName(destChildObjName);
                }
            }
            // create new instance of the destination object through the no-argument constructor
            Constructor constructor = destClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            // create the new destination object
            destObject = constructor.newInstance();
        }
        return destObject;
    }

    protected Object buildDestObj(Class<?> destClass, String childClassFullName)
            throws Exception {
        // Same rule as above: an abstract class with no child name cannot be instantiated here.
        if (Modifier.isAbstract(destClass.getModifiers())) {// if the dest class is abstract, we
            // need find the child class
            if (null != childClassFullName && !childClassFullName.isEmpty()) {
                destClass = Class.forName(childClassFullName);
            }
        }
        // create new instance of the destination object through the no-argument constructor
        Constructor<?> constructor = destClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        // create the new destination object
        return constructor.newInstance();
    }
    
    protected void dealWithObjDestList(Object source, Object sourceField, Object dest,
            String[] fieldNames, int currentPosition, int totalCount, FlatToListFieldApiMapping fieldMapping)
            throws Exception {
        if (currentPosition == totalCount - 1) {
            return ;
        }
        
        Field objField = PropertyUtil.findFieldByName(dest.getClass(), fieldNames[currentPosition]);
        Object currentObject = objField.get(dest);
        
        boolean withoutProperty = false;
        
        if (List.class.isAssignableFrom(objField.getType())) {
            List currentObjectList = (List) currentObject;
            Object newObject = null;
            // A null list, or an existing empty one, is replaced by a new ArrayList. It is stored
            // back only when the field's declared type accepts an ArrayList.
            if (null == currentObjectList || currentObjectList.isEmpty()) {
                currentObjectList = new ArrayList();
                // keep the new list on the destination object
                if (objField.getType().isAssignableFrom(ArrayList.class)) {
                    objField.set(dest, currentObjectList);
                }
            }
            // One new element is appended on every call, so each flat source field mapped into the
            // same list adds its own element instead of filling a shared one.
            if (currentPosition == totalCount - 2) {
                // The element type comes from the field's generic argument, so a raw List field
                // fails this cast.
                ParameterizedType classType = (ParameterizedType)objField.getGenericType();
                @SuppressWarnings("unchecked")
                Class<?> classInList = ((Class<?>)classType.getActualTypeArguments()[0]);
                
                Constructor<?> constructor = classInList.getDeclaredConstructor();
                constructor.setAccessible(true);
                newObject = constructor.newInstance();
                currentObjectList.add(newObject);
                // get the destination field
                Field destField = PropertyUtil.findFieldByName(newObject.getClass(), fieldNames[totalCount - 1]);
                // set value from the source object.
                if (source instanceof JSONObject) {
                    try {
                        Object sourceValue = ((JSONObject)source).get((String) sourceField);
                        destField.set(newObject, DataTypeCast.cast(sourceValue, sourceValue.getClass(), destField.getType()));
                    } catch (JSONException e) {
                        withoutProperty = true;
                    }
                } else {
                    destField.set(newObject, DataTypeCast.cast(((Field) sourceField).get(source), 
                                                               ((Field) sourceField).getType(), 
                                                               destField.getType()));
                }
                
                // set the default values on the new list element
                if (!withoutProperty) {
                    setFlatToListDefaultValue(newObject, fieldMapping);
                }
            } else {
                // continue with the first record of the list, created if the list is empty
                if (currentObjectList.isEmpty()) {
                    Class<?> classInList = (Class<?>) ((ParameterizedType) objField.getGenericType()).getActualTypeArguments()[0];
                    currentObjectList.add(buildDestObj(classInList, null));
                }
                newObject = currentObjectList.get(0);
                dealWithObjDestList(source, sourceField, newObject, fieldNames, currentPosition + 1, totalCount, fieldMapping);
            }
        } else {
            // A null nested object on the destination is created before the path continues, so the
            // recursion never walks into null.
            if (null == currentObject) {
                // create the nested object which is still null on the destination
                currentObject = buildDestObj(objField.getType(), null);
                objField.set(dest, currentObject);
            }
            dealWithObjDestList(source, sourceField, currentObject, fieldNames, currentPosition + 1, totalCount, fieldMapping);
        }
    }
    
    /**
     * @description deal with setting the @JSONObject field value. recursive way.
     * @param source - Source object
     * @param sourceField - Source field name
     * @param dest - Destination @JSONObject
     * @param fieldNames - Field names configured by the developer
     * @param currentPosition - current field position
     * @param totalCount - total count of field names
     * @param fieldMapping - The mapping configuration
     * @throws Exception
     */
    protected void dealWithJsonDestList(Object source, Object sourceField, JSONObject dest,
            String[] fieldNames, int currentPosition, int totalCount, FlatToListFieldApiMapping fieldMapping, List<String> jsonListFieldNames)
            throws Exception {
        if (currentPosition == totalCount - 1) {
            return ;
        }
        
        String destFieldName = fieldNames[currentPosition];
        
        Object currentObject = null;
        JSONObject newObject = null;
        try {
            currentObject = dest.get(destFieldName);
            // An existing array gets one new element per call. The last path segment is then set
            // on that element, never on the elements already present.
            if (currentObject instanceof JSONArray) {
                newObject = new JSONObject();
                ((JSONArray) currentObject).put(newObject);
            }
        } catch (JSONException e) { // if not contains this field, we add the field. but we do not add the default value
            // here
            if (jsonListFieldNames.contains(destFieldName)) {
                currentObject = new JSONArray();
                newObject = new JSONObject();
                ((JSONArray) currentObject).put(newObject);
            } else {
                currentObject = new JSONObject();
            }
            dest.put(destFieldName, currentObject);
        }
        
        if (currentObject instanceof JSONArray) {
            if (currentPosition == totalCount - 2) {
                Object sourceValue = null;
                if (sourceField instanceof Field) {
                    sourceValue = ((Field) sourceField).get(source);
                } else {
                    // use json source field
                    sourceValue = ((JSONObject)source).get((String) sourceField);
                }
                
                newObject.put(fieldNames[totalCount - 1], sourceValue);
                
                // set the default value to the flat
                setFlatToListDefaultValue(newObject, fieldMapping);
            } else {
                dealWithJsonDestList(source, sourceField, newObject, fieldNames, currentPosition + 1, 
                                     totalCount, fieldMapping, jsonListFieldNames);
            }
        } else {
            dealWithJsonDestList(source, sourceField, (JSONObject) currentObject, fieldNames, currentPosition + 1, 
                                 totalCount, fieldMapping, jsonListFieldNames);
        }
    }
    
    /**
     * This function is to get list of the sub object which the field name and the destination field name is the member
     * of the object
     * 
     * @param fieldMappingList list which stores all the field relation mapping defined by the developer
     * @param sourceFieldName The member list object field name in orign object
     * @param destFieldName The member list object field name in destination object
     * @return
     */
    protected List<NormalFieldMapping> getMemberObjectFieldMappings(List<NormalFieldMapping> fieldMappingList,
            String sourceFieldName, String destFieldName) {
        List<NormalFieldMapping> newFieldMappings = new ArrayList<NormalFieldMapping>();

        // Matching uses contains, so the prefix may appear anywhere in the name, and a name such
        // as "myaddress.city" also matches "address". The cut is made after the first occurrence.
        for (NormalFieldMapping fieldMapping : fieldMappingList) {
            if (fieldMapping.getFieldName().contains(sourceFieldName + ".")
                    && fieldMapping.getDestFieldName().contains(destFieldName + ".")) {
                NormalFieldMapping newNormalFieldMapping = new NormalFieldMapping();
                newNormalFieldMapping.setDefaultValue(fieldMapping.getDefaultValue());
                // For source name "user.address.city" with sourceFieldName "address", idx points
                // just past "address.", which leaves "city".
                int idx = fieldMapping.getFieldName().indexOf(sourceFieldName + ".") + sourceFieldName.length() + 1;
                String newSourceFieldName = fieldMapping.getFieldName().substring(idx);
                idx = fieldMapping.getDestFieldName().indexOf(destFieldName + ".") + destFieldName.length() + 1;
                String newDestFieldName = fieldMapping.getDestFieldName().substring(idx);
                newNormalFieldMapping.setFieldName(newSourceFieldName);
                newNormalFieldMapping.setDestFieldName(newDestFieldName);
                newNormalFieldMapping.setChildClassFullName(fieldMapping.getChildClassFullName());
                newFieldMappings.add(newNormalFieldMapping);
            }
        }
        return newFieldMappings;
    }
    
    /**
     * Judges whether one of the parent fields of the given field has its own mapping in the field mapping list.
     * If has, return true, vice versa.
     * 
     * @param fieldMapping
     * @param fieldMappingList
     * @return
     * @throws Exception
     */
    protected boolean hasFiledMapping(NormalFieldMapping fieldMapping, List<NormalFieldMapping> fieldMappingList)
            throws Exception {
        if (fieldMapping.getFieldName().contains(".")) {
            String[] fieldNames = fieldMapping.getFieldName().split("\\.");
            boolean hasFieldMapping = false;
            String fieldName = "";
            // Only the proper prefixes are checked. For "a.b.c" these are "a" and "a.b", never
            // "a.b.c" itself.
            for (int i = 0; i < fieldNames.length - 1; i++) {
                if (i == 0) {
                    fieldName = fieldNames[i];
                } else {
                    fieldName = fieldName + "." + fieldNames[i];
                }
                if (hasFiledMapping(fieldName, fieldMappingList)) {
                    hasFieldMapping = true;
                    break;
                }
            }
            return hasFieldMapping;
        } else {
            return false;
        }
    }

    protected boolean hasFiledMapping(String fieldName, List<NormalFieldMapping> fieldMappingList) {
        boolean returnValue = false;
        for (NormalFieldMapping fieldMapping : fieldMappingList) {
            // Names are compared exactly, so a mapping for "a.b" does not count as a mapping for
            // "a".
            if (fieldMapping.getFieldName().equals(fieldName)) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }
   
}
