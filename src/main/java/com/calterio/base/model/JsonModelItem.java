/*
 * Base for models built from JSON. parseJson stores the raw object's text, and getJson returns
 * that text or, when none is stored, a Gson serialization of the object itself. Two helpers turn a
 * JSONArray into a list of strings, or into a list of subclass instances built by reflection
 * through a JSONObject constructor.
 */
package com.calterio.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON数据基类,定义了一些实用方法
 */
public abstract class JsonModelItem implements Serializable {

    private static final long serialVersionUID = -1525828791706461137L;

    /**
     * Raw JSON text, filled by parseJson or setJson and read back by getJson.
     */
    private String mJson;

    /**
     * Only caches the object's text when it is non-null; this base version returns false in either
     * case.
     */
    public boolean parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            mJson = jsonObject.toString();
        }
        return false;
    }

    public void setJson(String json) {
        this.mJson = json;
    }

    public String getJson() {
        // A null or empty cache falls back to serializing this object with a fresh Gson instance,
        // and that result is not stored.
        if (TextUtils.isEmpty(mJson)) {
            return new Gson().toJson(this);
        }
        return mJson;
    }

    /**
     * 将JSONArray中的每个元素按字符串加入list，读取失败的元素跳过
     */
    protected void getSublist(JSONArray json, ArrayList<String> list) {

        // A null array leaves list unchanged; list must be non-null whenever the array is
        // non-null.
        if (json != null) {
            int len = json.length();
            for (int i = 0; i < len; i++) {
                try {
                    list.add(json.getString(i));
                } catch (JSONException e) {
                    // An element that fails to read is logged and skipped, so the list can end up
                    // shorter than the array.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通过类c的JSONObject构造方法，将JSONArray的每个元素解析为对象，创建失败的元素跳过
     */
    protected <T extends JsonModelItem> ArrayList<T> parseItemList(JSONArray array, Class<T> c) {
        // Null input yields null rather than an empty list, so callers must check for it.
        if (array == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            T item = null;
            try {
                Constructor<T> constructor = null;
                try {
                    // The lookup runs again for each element; a missing public JSONObject
                    // constructor becomes a RuntimeException that none of the catches below
                    // handle, so it escapes this method.
                    constructor = c.getConstructor(new Class[] {org.json.JSONObject.class});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    throw new RuntimeException("the class " + c.getName() + " must provide a constructor with a JSONObject as parameter!");
                }
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed to the constructor as is.
                item = constructor.newInstance(array.optJSONObject(i));
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (InstantiationException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // Elements whose construction threw are left out, e.g. a 3-element array with one
            // failing constructor call gives a list of 2.
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
