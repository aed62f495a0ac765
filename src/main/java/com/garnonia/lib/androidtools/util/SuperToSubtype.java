package com.garnonia.lib.androidtools.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies an object of a super type into a new object of one of its sub types: every instance
 * field declared by the source's class and its super classes is copied.
 */
public class SuperToSubtype {

    public <T> T getSubtype(Object source, Class<? extends T> subtype) {
        try {
            T target = subtype.newInstance();
            for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                if (!c.isAssignableFrom(subtype)) {
                    continue;
                }
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(target, field.get(source));
                }
            }
            return target;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
