/*
 * Holds one country's dial-code entry: its names, code, id and pinyin forms, kept as an immutable
 * Serializable value. PhoneCodeDataSource matches five of these fields, all but mddId, against a
 * search keyword.
 */
package com.velmetia.video.business.city.model;

import java.io.Serializable;

public class PhoneCodeModel implements Serializable {

    /**
     * Fields start as empty strings, but the constructor assigns whatever it is given, null
     * included, which replaces those defaults.
     */
    private String chinaName = "";
    private String englishName = "";
    private String mddId = "";
    private String countryCode = "";
    private String simapleCode = "";
    private String fullPinyin = "";

    public PhoneCodeModel(String chinaName, String englishName, String mddId, String countryCode, String simapleCode, String fullPinyin) {
        this.chinaName = chinaName;
        this.englishName = englishName;
        this.mddId = mddId;
        this.countryCode = countryCode;
        this.simapleCode = simapleCode;
        this.fullPinyin = fullPinyin;
    }

    public String getChinaName() {
        return chinaName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getMddId() {
        return mddId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getSimapleCode() {
        return simapleCode;
    }

    public String getFullPinyin() {
        return fullPinyin;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on mddId alone, so two entries with different names but the same mddId
        // are equal. A different mddId falls back to the superclass check. The search in
        // PhoneCodeDataSource deduplicates by getChinaName instead, not by this method.
        if (obj instanceof PhoneCodeModel){
            PhoneCodeModel data = (PhoneCodeModel) obj;
            if (mddId.equals(data.mddId)){
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "PhoneCodeModel{" +
                "chinaName='" + chinaName + '\'' +
                ", englishName='" + englishName + '\'' +
                ", mddId='" + mddId + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", simapleCode='" + simapleCode + '\'' +
                ", fullPinyin='" + fullPinyin + '\'' +
                '}';
    }
}
