package com.ai.abc.util;

import java.lang.reflect.Field;

public class PropertyUtil {

    /**
     * @description find the field in the class or in its nearest superclass which declares it
     * @return the field, made accessible; null if no class declares it
     */
    public static Field findFieldByName(Class<?> clazz, String fieldName) {
        for (Class<?> current = clazz; null != current; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
