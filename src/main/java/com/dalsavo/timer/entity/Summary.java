/*
 * Plain holder of string fields for a summary record: an id, Chinese and English summary texts,
 * allring, alltheme and allnoise, and four type fields. data, dataType and goodsType default to
 * "0" and countryType defaults to "1". Their getters restore that default whenever the field has
 * been set to null and store it back, so those four never read as null, while the other getters
 * return their fields unchanged.
 */
package com.dalsavo.timer.entity;

public class Summary extends BaseBean {

    private String id;
    private String summary_cn;
    private String summary_en;
    private String allring;
    private String alltheme;
    private String allnoise;
    private String data="0";
    private String dataType="0";
    private String goodsType="0";
    private String countryType="1";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSummary_cn() {
        return summary_cn;
    }

    public void setSummary_cn(String summary_cn) {
        this.summary_cn = summary_cn;
    }

    public String getSummary_en() {
        return summary_en;
    }

    public void setSummary_en(String summary_en) {
        this.summary_en = summary_en;
    }

    public String getAllring() {
        return allring;
    }

    public void setAllring(String allring) {
        this.allring = allring;
    }

    public String getAlltheme() {
        return alltheme;
    }

    public void setAlltheme(String alltheme) {
        this.alltheme = alltheme;
    }

    public String getAllnoise() {
        return allnoise;
    }

    public void setAllnoise(String allnoise) {
        this.allnoise = allnoise;
    }

    /**
     * The default is written back into the field itself, not only returned, so any later read of
     * the field sees "0".
     */
    public String getData() {
        if(data==null){
            data="0";
        }
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDataType() {
        if(dataType==null){
            dataType="0";
        }
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getGoodsType() {
        if(goodsType==null){
            goodsType="0";
        }
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * countryType is the only one of the four whose default is "1" rather than "0".
     */
    public String getCountryType() {
        if(countryType==null){
            countryType="1";
        }
        return countryType;
    }

    public void setCountryType(String countryType) {
        this.countryType = countryType;
    }

    /**
     * Reads the fields directly, so a field set to null shows as null here until its getter has
     * restored the default.
     */
    @Override
    public String toString() {
        return "Summary{" +
                "id='" + id + '\'' +
                ", summary_cn='" + summary_cn + '\'' +
                ", summary_en='" + summary_en + '\'' +
                ", allring='" + allring + '\'' +
                ", alltheme='" + alltheme + '\'' +
                ", allnoise='" + allnoise + '\'' +
                ", data='" + data + '\'' +
                ", dataType='" + dataType + '\'' +
                ", goodsType='" + goodsType + '\'' +
                ", countryType='" + countryType + '\'' +
                '}';
    }
}
