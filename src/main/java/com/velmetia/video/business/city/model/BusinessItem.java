/*
 * Carries an item's v2 id and type, list positions and tag through Android Parcels and Java
 * serialization. Gson maps the v2 id and type from JSON by their annotated names.
 */
package com.velmetia.video.business.city.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusinessItem implements Serializable, Parcelable {

    @SerializedName("item_id_v2")
    private String itemIdV2;

    @SerializedName("item_type_v2")
    private String itemTypeV2;

    public int manualItemPos;

    private int mddModuleIndex;

    private int realListIndex;

    private String tagId;


    /**
     * Fields are read in exactly the order writeToParcel writes them, which differs from the
     * declaration order because tagId comes before mddModuleIndex. Changing one side alone shifts
     * every later value.
     */
    protected BusinessItem(Parcel in) {
        itemIdV2 = in.readString();
        itemTypeV2 = in.readString();
        manualItemPos = in.readInt();
        tagId = in.readString();
        mddModuleIndex = in.readInt();
        realListIndex = in.readInt();
    }

    public static final Creator<BusinessItem> CREATOR = new Creator<BusinessItem>() {
        @Override
        public BusinessItem createFromParcel(Parcel in) {
            return new BusinessItem(in);
        }

        @Override
        public BusinessItem[] newArray(int size) {
            return new BusinessItem[size];
        }
    };

    @Override
    public String toString() {
        // Prints a fixed text with no field values.
        return "BusinessItem{}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemIdV2);
        dest.writeString(itemTypeV2);
        dest.writeInt(manualItemPos);
        dest.writeString(tagId);
        dest.writeInt(mddModuleIndex);
        dest.writeInt(realListIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
