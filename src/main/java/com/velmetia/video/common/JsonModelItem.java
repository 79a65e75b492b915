/*
 * Base class for models that keep the raw JSON text they were built from, and fall back to a Gson
 * dump of their own fields when no text is kept. Subclasses read fields from a JSONObject.
 * parseItemList builds a list of subclass items by calling each class's public (JSONObject)
 * constructor through reflection, and getSublist copies a JSON array into a list of strings.
 */
package com.velmetia.video.common;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModelItem implements Serializable {

    private static final long serialVersionUID = -1525828791706461137L;

    private String mJson;

    /**
     * 基类提供的默认解析方法，只保存原始json数据。
     * <strong>注意：</strong>这个方法绝不可以使用子类的成员变量或方法。
     *
     * @param jsonObject json对象
     * @return 基类实现始终返回false
     */
    public boolean parseJson(JSONObject jsonObject) {
        // No fields are read here, so the result stays false, and a null object leaves any earlier
        // mJson in place.
        boolean isParsed = false;
        if (jsonObject != null) {
            mJson = jsonObject.toString();
        }
        return isParsed;
    }

    /**
     * 保存原始json数据（也就是赋值给mJson）。
     *
     * @param json json的String值。
     */
    public void setJson(String json) {
        mJson = json;
    }

    /**
     * 得到原始的JSON数据；mJson为空时返回用Gson序列化当前对象的结果。
     *
     * <p>
     * 子类可根据具体业务逻辑需要重写该方法。
     *
     * @return 原始JSON数据的String值。
     */
    public String getJson() {
        if (TextUtils.isEmpty(mJson)) {
            return new Gson().toJson(this);
        } else {
            return mJson;
        }
    }

    /**
     * 将JSONArray转换为ArrayList<String>。
     */
    protected void getSublist(JSONArray array,
                              ArrayList<String> itemList) {
        if (array != null) {
            int size = array.length();
            for (int index = 0; index < size; index++) {
                try {
                    // An entry that throws is logged and skipped, so itemList can end up shorter
                    // than the array; itemList must be non-null whenever the array has entries.
                    String item = array.getString(index);
                    itemList.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends JsonModelItem> ArrayList<T> parseItemList(
            JSONArray data, Class<T> clazz) {
        ArrayList<T> list = null;
        // A null array gives null rather than an empty list, so callers must check for it.
        if (data == null) {
            return list;
        }

        list = new ArrayList<>();
        T item;
        for (int i = 0; i < data.length(); i++) {
            // optJSONObject gives null for a non-object entry, and that null is still passed to
            // the constructor.
            Object args[] = {data.optJSONObject(i)};
            item = null;
            try {
                Class<?>[] mType = {JSONObject.class};
                Constructor<T> con;
                try {
                    // A missing (JSONObject) constructor aborts the whole parse with a
                    // RuntimeException, while an error thrown inside the constructor is only
                    // logged and drops just that element.
                    con = clazz.getConstructor(mType);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    throw new RuntimeException("the class " + clazz.getName()
                            + " must provide a constructor with a JSONObject as parameter!");
                }
                item = con.newInstance(args);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }
}
