/*
 * Builds Gson instances that use the project's own deserializers for int, Integer, boolean,
 * Boolean and CharSequence. Both getters start from a fresh builder on every call, so nothing is
 * shared between the returned instances.
 */
package com.calterio.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calterio.base.gson.BooleanDeserializer;
import com.calterio.base.gson.CharSequenceDeserializer;
import com.calterio.base.gson.IntegerDeserializer;

/**
 * GsonBuilder帮助类<br />
 * 为int/Integer、boolean/Boolean、CharSequence注册自定义解析器
 */
public class MfwGsonBuilder {

    public static GsonBuilder getGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(int.class, new IntegerDeserializer());
        builder.registerTypeAdapter(Integer.class, new IntegerDeserializer());
        builder.registerTypeAdapter(boolean.class, new BooleanDeserializer());
        builder.registerTypeAdapter(Boolean.class, new BooleanDeserializer());
        builder.registerTypeAdapter(CharSequence.class, new CharSequenceDeserializer());
        return builder;
    }

    public static Gson getGson() {
        return getGsonBuilder().create();
    }

    public static Gson getExcludeGson() {
        return getGsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

}
