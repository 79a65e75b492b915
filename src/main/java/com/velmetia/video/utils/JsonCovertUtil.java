/*
 * Converts between React Native bridge maps and arrays and org.json objects, in both directions,
 * by walking each container and recursing into nested maps and arrays. ReadableMap to JSONObject
 * dispatches on the bridge's value type. A JSON string to WritableMap is parsed first, then
 * dispatched on the Java type that org.json produced. Numbers lose their int/double distinction on
 * the way to JSON, and Long values become doubles on the way back.
 */
package com.velmetia.video.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转换工具类
 */
public class JsonCovertUtil {

    /**
     * 将ReadableMap转JsonObject
     */
    public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // Every bridge Number is read as a double, so an int 3 is stored as the Double 3.0.
            switch (readableMap.getType(key)) {
                case Null:
                    jsonObject.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    // A nested map or array recurses, and a JSONException from any level aborts
                    // the whole conversion and reaches the caller.
                    jsonObject.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
            }
        }
        return jsonObject;
    }

    private static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                // Null array entries are kept as JSONObject.NULL, so later indices stay.
                case Null:
                    jsonArray.put(JSONObject.NULL);
                    break;
                case Boolean:
                    jsonArray.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    jsonArray.put(readableArray.getDouble(i));
                    break;
                case String:
                    jsonArray.put(readableArray.getString(i));
                    break;
                case Map:
                    jsonArray.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    jsonArray.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return jsonArray;
    }

    /**
     * 将Json转ReactNative的WriteableMap
     */
    public static WritableMap covertJsonStringToMap(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        // This map is created before parsing, so malformed input such as "abc" returns it empty
        // instead of null. Only a null string gives null.
        WritableMap writableMap = new WritableNativeMap();
        try {
            writableMap = convertJsonToMap(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callers get a non-null map for any non-null string, but that map may carry an "error"
        // entry from a partial conversion.
        return writableMap;
    }

    /**
     * 将Json转ReactNative的WriteableMap
     */
    private static WritableMap convertJsonToMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        WritableMap writableMap = new WritableNativeMap();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // get() never returns null here; JSON null arrives as JSONObject.NULL and is
                // written as null.
                Object value = jsonObject.get(key);
                if (value == JSONObject.NULL) {
                    writableMap.putNull(key);
                } else if (value instanceof JSONObject) {
                    writableMap.putMap(key, convertJsonToMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    writableMap.putArray(key, convertJsonToArray((JSONArray) value));
                } else if (value instanceof Boolean) {
                    writableMap.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    writableMap.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    // A parsed 3000000000 comes back as a Long and is stored as the double 3.0E9,
                    // while a parsed 5 comes back as an Integer and stays an int.
                    writableMap.putDouble(key, (Long) value);
                } else if (value instanceof Double) {
                    writableMap.putDouble(key, (Double) value);
                } else if (value instanceof String) {
                    writableMap.putString(key, (String) value);
                } else {
                    // Any other value type is written as its toString() text.
                    writableMap.putString(key, value.toString());
                }
            }
        } catch (JSONException e) {
            // A JSONException keeps the entries already written, adds an "error" string entry with
            // the message and ends the loop.
            writableMap.putString("error", "Failed to convert JSONObject to WriteableMap: " + e.getMessage());
        }

        return writableMap;
    }

    private static WritableArray convertJsonToArray(JSONArray jsonarray) throws JSONException {
        // Mirrors convertJsonToMap for each element and pushes in index order. A JSONObject.NULL
        // element becomes pushNull so positions are kept, and nested maps deal with their own
        // JSONExceptions.
        WritableArray array = new WritableNativeArray();

        for (int i = 0; i < jsonarray.length(); i++) {
            Object value = jsonarray.get(i);
            if (value == JSONObject.NULL) {
                array.pushNull();
            } else if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Long) {
                array.pushDouble((Long) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }
}
