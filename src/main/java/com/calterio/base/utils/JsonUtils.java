package com.calterio.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * Reads only fields declared on the object's own class, through public getters. With
     * onlyNamed true, only fields named in fieldNames are written. With false, every field is
     * written and fieldNames is ignored, so it may be null.
     */
    public static <T> JSONObject ObjectToJSON(T t, String[] fieldNames, boolean onlyNamed) {
        Field[] fields = t.getClass().getDeclaredFields();
        JSONObject json = new JSONObject();
        for (Field field : fields) {
            String name = field.getName();
            if (onlyNamed) {
                for (String fieldName : fieldNames) {
                    try {
                        if (name.equals(fieldName) == onlyNamed) {
                            json.put(field.getName(), invoke(name, t));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    json.put(field.getName(), invoke(name, t));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    private static <T> Object invoke(String name, T t) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // A field "title" maps to getTitle(). Fields with no such getter are skipped after a
        // printed stack trace.
        String getterName = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
        Method method = t.getClass().getMethod(getterName);
        return method.invoke(t);
    }

}
