/*
 * Reads and writes a named field by reflection, searching the target's class and then each
 * superclass up to but excluding Object.
 */
package com.bramevo.international.utils;

import java.lang.reflect.Field;

public class ReflectionUtils {
    public static Field findField(Object target, String name) {
        Class<?> cla = target.getClass();
        Field field = null;
        // Stops at the first class that declares the name, so a subclass field hides a same-named
        // superclass field; if no class declares it, null is returned.
        while (cla != Object.class) {
            try {
                field = cla.getDeclaredField(name);
                break;
            } catch (Exception e) {
                cla = cla.getSuperclass();
            }
        }

        return field;
    }

    public static void setFieldValue(Object target, String name, Object value) {
        Field field = ReflectionUtils.findField(target, name);
        field.setAccessible(true);

        try {
            field.set(target, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static Object getFieldValue(Object target, String name) {
        Field field = ReflectionUtils.findField(target, name);
        field.setAccessible(true);

        Object object = null;
        try {
            // Returns null both when reading fails, after printing the exception, and when the
            // field's value is null.
            object = field.get(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }
}
