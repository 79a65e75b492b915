/*
 * Holds an entry with an id, a name, pinyin spellings, a foreign name, a data type and a hot
 * value. It can be filled from JSON through parseJson or Gson, passed in a Parcel, or
 * Java-serialized. Only id and name take part in parseJson and equals. The other fields travel
 * only through Gson and the Parcel.
 */
package com.velmetia.video.business.city.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velmetia.video.common.JsonModelItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class MddModel extends JsonModelItem implements Serializable,Parcelable {
    
    /**
     * Fixed so that Java-serialized copies stay readable while the class changes only in
     * compatible ways.
     */
    private static final long serialVersionUID = 7537345603210063416L;

    private String id;

    private String name;

    @SerializedName("data_type")
    private int dataType;
    @SerializedName("pinyin_f")
    private String pinyinFull;
    @SerializedName("pinyin_s")
    private String pinyinSimple;
    private String pinyin;
    @SerializedName("foreign_name")
    private String foreignName;


    private int hot;

    /**
     * The read order must match writeToParcel exactly; reading out of order misassigns every later
     * field.
     */
    protected MddModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        dataType = in.readInt();
        pinyinFull = in.readString();
        pinyinSimple = in.readString();
        pinyin = in.readString();
        foreignName = in.readString();
        hot = in.readInt();
    }

    public static final Creator<MddModel> CREATOR = new Creator<MddModel>() {
        @Override
        public MddModel createFromParcel(Parcel in) {
            return new MddModel(in);
        }

        @Override
        public MddModel[] newArray(int size) {
            return new MddModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName(){
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two nulls as equal, so models whose ids and names are both null
        // compare equal. When they differ, the superclass equals decides.
        if (obj != null && obj instanceof MddModel){
            MddModel model = (MddModel) obj;
            String name = model.getName();
            String id = model.getId();
            if (TextUtils.equals(name,this.name) && TextUtils.equals(id,this.id)){
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public boolean parseJson(JSONObject jsonObject) {
        // The superclass parse runs first even for a null object; only after that does a null
        // input return false.
        super.parseJson(jsonObject);
        if (jsonObject == null) {
            return false;
        }
        // optInt yields 0 when "id" is missing or not numeric, so id becomes "0"; a numeric id 123
        // becomes "123".
        id = jsonObject.optInt("id") + "";
        name = jsonObject.optString("name");

        return true;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(dataType);
        dest.writeString(pinyinFull);
        dest.writeString(pinyinSimple);
        dest.writeString(pinyin);
        dest.writeString(foreignName);
        dest.writeInt(hot);
    }

}
