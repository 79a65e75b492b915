package com.calterio.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * Reads only fields declared on the object's own class, through public getters. With
     * isNotEffect true, only fields named in b are written. With false, every field is written and
     * b is ignored, so it may be null.
     */
    public static <T> JSONObject ObjectToJSON(T t, String[] b, boolean isNotEffect) {
        Field[] fields = t.getClass().getDeclaredFields();
        JSONObject jsonMethod = new JSONObject();
        for (Field field : fields) {
            String name = field.getName();
            if (isNotEffect) {
                for (String string : b) {
                    try {
                        if (name.equals(string) == isNotEffect) {
                            jsonMethod.put(field.getName(), invoke(name, t));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    jsonMethod.put(field.getName(), invoke(name, t));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonMethod;
    }

    private static <T> Object invoke(String name, T t) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // A field "title" maps to getTitle(). Fields with no such getter are skipped after a
        // printed stack trace.
        String prefix = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
        Method method = t.getClass().getMethod(prefix);
        return method.invoke(t);
    }

}
