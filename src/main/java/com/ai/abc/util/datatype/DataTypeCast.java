package com.ai.abc.util.datatype;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;

import org.apache.commons.lang3.ClassUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataTypeCast {

    /**
     * @description cast the value to the destination type
     * @param value - The value to cast
     * @param from - The type of the value
     * @param to - The destination type
     * @return the value as a "to"; null for a null value
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value, Class<?> from, Class<T> to) throws Exception {
        if (null == value) {
            return null;
        }
        Class<?> target = ClassUtils.primitiveToWrapper(to);
        if (target.isInstance(value)) {
            return (T) value;
        }
        if (String.class.equals(target)) {
            return (T) String.valueOf(value);
        }
        if ((value instanceof Number) || (value instanceof String)) {
            String text = String.valueOf(value).trim();
            if (Boolean.class.equals(target)) {
                if (value instanceof Number) {
                    return (T) Boolean.valueOf(new BigDecimal(text).signum() != 0);
                }
                return (T) Boolean.valueOf(text);
            }
            if (Number.class.isAssignableFrom(target)) {
                BigDecimal number = new BigDecimal(text);
                if (Integer.class.equals(target)) {
                    return (T) Integer.valueOf(number.intValue());
                } else if (Long.class.equals(target)) {
                    return (T) Long.valueOf(number.longValue());
                } else if (Double.class.equals(target)) {
                    return (T) Double.valueOf(number.doubleValue());
                } else if (Float.class.equals(target)) {
                    return (T) Float.valueOf(number.floatValue());
                } else if (Short.class.equals(target)) {
                    return (T) Short.valueOf(number.shortValue());
                } else if (Byte.class.equals(target)) {
                    return (T) Byte.valueOf(number.byteValue());
                }
            }
        }
        // an object such as a JSONObject into a bean
        ObjectMapper objectMapper = new ObjectMapper();
        if ((value instanceof JSONObject) || (value instanceof JSONArray)) {
            return objectMapper.readValue(value.toString(), to);
        }
        return objectMapper.convertValue(value, to);
    }
}
