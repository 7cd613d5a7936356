package com.ai.abc.util;

import com.ai.abc.util.datatype.DataTypeCast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DeepCopy {

    /**
     * @description copy each field of the source, its superclasses' too, into the destination field of the same name
     * @param source - Source object
     * @param dest - Destination object
     * @throws Exception
     */
    public static void copySameNameFields(Object source, Object dest) throws Exception {
        for (Class<?> current = source.getClass(); null != current; current = current.getSuperclass()) {
            for (Field sourceField : current.getDeclaredFields()) {
                Field destField = PropertyUtil.findFieldByName(dest.getClass(), sourceField.getName());
                if (Modifier.isStatic(sourceField.getModifiers()) || null == destField) {
                    continue;
                }
                sourceField.setAccessible(true);
                destField.set(dest, DataTypeCast.cast(sourceField.get(source), sourceField.getType(), destField.getType()));
            }
        }
    }
}
